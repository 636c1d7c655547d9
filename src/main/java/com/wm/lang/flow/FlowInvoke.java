/*
 * Runs one flow step that calls a service found by name in the state's namespace. The step feeds
 * it the pipeline, or the pipelet when the element type is "MAPINVOKE", and can validate the input
 * and output against the service signature when set to $default. The configuration is three values
 * (service name, validate-in, validate-out), saved and restored through Values and IData. invoke
 * resolves the service, runs validation and the call in a single try block, and restores the prior
 * pipeline keys for flow services. It then sends the result or the failure back to the FlowState.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

public class FlowInvoke extends FlowElement {

    private static final boolean debug = false;

    public static final String KEY_INVOKE_SERVICE = "service";
    public static final String KEY_INVOKE_USER = "as-user";
    public static final String KEY_INVOKE_VALIDATE_IN = "validate-in"; // two
    // valid
    // values:
    // $default,
    // $none
    public static final String KEY_INVOKE_VALIDATE_OUT = "validate-out";// two
    // valid
    // values:
    // $default,
    // $none
    static final String VAL_ADMINISTRATOR = "Administrator";
    public static final String VAL_NONE = "$none";
    public static final String VAL_DEFAULT = "$default";
    public static final String KEY_ELEMENT_INTERFACE = "interface";
    public static final String KEY_SERVICE_FULL_NAME = "fullservicename";
    /**
     * Service to call; null until set. getValues then stores null, and invoke reports the name as
     * the text "null" in its error.
     */
    NSName service;
    /**
     * Input is validated only when this equals VAL_DEFAULT exactly and default validation is
     * enabled; null or any other text skips it.
     */
    String validateIn;
    String validateOut;

    public FlowInvoke(Values val) {
        super(val);
        this.type = "INVOKE";
    }

    public FlowInvoke(IData data) {
        super(data);
        this.type = "INVOKE";
    }

    @Override
    public NSRecord getProperties() {
        NSRecord prop = super.getProperties();

        // Builds the property descriptor. Both validation fields are limited to the two options
        // $none and $default.
        prop.addField(new NSField(null, KEY_INVOKE_SERVICE, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        NSField validate = new NSField(null, KEY_INVOKE_VALIDATE_IN, NSField.FIELD_STRING, NSField.DIM_SCALAR);
        validate.setStringOptions(new String[] { VAL_NONE, VAL_DEFAULT });
        prop.addField(validate);
        validate = new NSField(null, KEY_INVOKE_VALIDATE_OUT, NSField.FIELD_STRING, NSField.DIM_SCALAR);
        validate.setStringOptions(new String[] { VAL_NONE, VAL_DEFAULT });
        prop.addField(validate);

        return prop;
    }

    public NSName getService() {
        return this.service;
    }

    /**
     * Returns null both when no node has the name and when the node is not a service, so callers
     * cannot tell the two cases apart.
     */
    public NSService getService(Namespace ns, NSName name) {
        NSNode svc = ns.getNode(name);
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE))
            return (NSService) svc;
        return null;
    }

    @Override
    public boolean hasNodes() {
        // An invoke step never has child nodes.
        return false;
    }

    public void setService(NSName service) {
        this.service = service;
    }

    public void setValidateIn(String parm) {
        this.validateIn = parm;
    }

    public String getValidateIn() {
        return this.validateIn;
    }

    public void setValiateOut(String parm) {
        this.validateOut = parm;
    }

    public String getValidateOut() {
        return this.validateOut;
    }

    @Override
    public Values getValues() {
        Object o[][] = { { KEY_INVOKE_SERVICE, (this.service != null) ? this.service.toString() : null },
                { KEY_INVOKE_VALIDATE_IN, this.validateIn }, { KEY_INVOKE_VALIDATE_OUT, this.validateOut } };
        // copyFrom lays this element's three keys over the values from the superclass.
        return super.getValues().copyFrom(new Values(o));
    }

    @Override
    public void setValues(Values val) {
        super.setValues(val);
        // With null input the superclass has already run; the fields keep their current values.
        if (val == null) {
            return;
        }
        this.service = NSName.create(val.getString(KEY_INVOKE_SERVICE));
        this.validateIn = val.getString(KEY_INVOKE_VALIDATE_IN);
        this.validateOut = val.getString(KEY_INVOKE_VALIDATE_OUT);
    }

    @Override
    public IData getAsData() {
        IData result = super.getAsData();
        IDataCursor ic = result.getCursor();
        // The service key is written only when set, but both validation keys are always put, even
        // when null.
        if (this.service != null) {
            IDataUtil.put(ic, KEY_INVOKE_SERVICE, this.service.toString());
        }
        IDataUtil.put(ic, KEY_INVOKE_VALIDATE_IN, this.validateIn);
        IDataUtil.put(ic, KEY_INVOKE_VALIDATE_OUT, this.validateOut);

        ic.destroy();
        return result;
    }

    @Override
    public void setFromData(IData val) {
        super.setFromData(val);
        if (val == null) {
            return;
        }
        IDataCursor ic = val.getCursor();
        try {
            // Any exception is printed and swallowed. Fields assigned before the failure keep
            // their new values, and later ones keep their old values.
            this.service = NSName.create(IDataUtil.getString(ic, KEY_INVOKE_SERVICE));
            this.validateIn = IDataUtil.getString(ic, KEY_INVOKE_VALIDATE_IN);
            this.validateOut = IDataUtil.getString(ic, KEY_INVOKE_VALIDATE_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ic.destroy();
        }
    }

    @Override
    public Values getStateValues() {
        // The step keeps no runtime state beyond its configuration, so the state values are the
        // superclass state plus getValues().
        return super.getStateValues().copyFrom(getValues());
    }

    @Override
    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
    }

    @Override
    public void invoke(FlowState state) {
        if (JournalLogger.isLogEnabled(5, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {
            JournalLogger.log(5, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getDebugLabel(), state.toString());
        }

        // The service is looked up on every invoke. A missing name or a non-service node ends the
        // step through setError with an exit instead of throwing.
        NSService svc = getService(state.getNamespace(), this.service);
        if (svc == null) {
            // Message substitutions are, in order: this step's verbose name, the requested service
            // name or "null", and this element's own NSName.
            Object o[] = { this.getVerboseName(state.getLocale()), this.service == null ? "null" : this.service.toString(),
                    this.getNSName() };
            setError(state, FlowExceptionBundle.BAD_PROP_SERVICE, "", o);
            return;
        }

        String fs_svcname = svc.getNSName().getFullName();
        IData in = null;
        IData in_clone = null;

        // pipelet is valid only w/ MAPINVOKE
        if ("MAPINVOKE".equals(type)) {
            in = state.getPipelet();
        } else {
            in = state.getPipeline();

            // Only flow services on the non-MAPINVOKE path get a clone. A non-null in_clone later
            // selects the restore branch and turns off the merge below.
            if (svc.getServiceType().isFlowService()) {
                // keep a copy so the pipeline can be restored after the call
                in_clone = IDataUtil.clone(in);
            }
        }

        /** primary output */
        IData out = null;
        /** side-effects of invoke */
        Exception e = null;
        NSSignature signature = svc.getSignature();

        // validate input
        ValidatorOptions defOpts = Validator.getDefaultOptions();
        // Global switch shared by input and output validation; when it is off, neither runs
        // whatever validateIn or validateOut say.
        boolean defEnabled = defOpts.isValidationEnabled();

        try {

            if (this.validateIn != null && this.validateIn.equals(FlowInvoke.VAL_DEFAULT) && defEnabled) {
                NSRecord inNSRecord = signature.getInput();
                Validator v = Validator.create(in, inNSRecord);

                if (v == null) {
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NO_INPUT_VALIDATOR, "",
                            fs_svcname);
                }

                // The validator reports its verdict through the "isValid" key of its results. A
                // false value becomes a FlowException carrying the joined error messages.
                IData results = v.validate();
                boolean isValid = ValuesEmulator.getBoolean(results, "isValid");
                if (!isValid) {
                    Object[] subs = { fs_svcname, getValidationMsgs(results) };
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.FAILED_INPUT_VALIDATION, "",
                            subs);
                }

            }

            // Path information is attached to the input only for the duration of the service call.
            CopyPathInfo copyPathInfo = CopyPathInfo.create(this, state.getNamespace(), in, state.getPipeline());

            if (copyPathInfo != null) {
                copyPathInfo.addPathInfo(in);
            }

            // If an exit is already pending in the state, the service is not called and the input
            // passes through as the output.
            out = in;
            if (state.getExit() == null) {
                out = svc.invoke(in);
            }

            if (copyPathInfo != null) {
                copyPathInfo.removePathInfo(in);
            }

            // An element that expired during the call becomes a timeout exception, which the catch
            // below records in e.
            if (this.isExpired()) {
                throw new FlowTimeoutException(FlowExceptionBundle.class, FlowExceptionBundle.TIMEOUT, "",
                        getVerboseName(state.getLocale()));
            }

            // a new output of a simple-signature service is merged back into the input
            if (out != in && in_clone == null && svc.getServiceSigtype() < 4) {
                // Copies a new output object into the input, but only when no clone was taken and
                // the service sigtype is below 4.
                IDataUtil.merge(out, in);
            }

            // Private data on a Values output, such as a returned "$exception", is copied onto the
            // input wrapper. From here on the step's output is always the input object.
            if (out != null && out instanceof Values) {
                Values vpl = Values.use(in);
                vpl.copyPrivateDataFrom((Values) out);
                in = vpl;
            }
            out = in;

            // we need to put things back where we found them..
            if (in_clone != null) {
                // Deletes from the clone every key the output still has, then appends what
                // remains. For example, clone {a:1,b:2} and output {a:5,c:3} leave {b:2}, so the
                // output becomes {a:5,c:3,b:2} and keys the service dropped come back.
                IDataCursor c = out.getCursor();
                IDataCursor s = in_clone.getCursor();
                while (c.next()) {
                    if (s.first(c.getKey())) {
                        s.delete();
                    }
                }
                c.destroy();
                IDataUtil.append(in_clone, out);
                s.destroy();
            }
            // validate output
            if (this.validateOut != null && this.validateOut.equals(FlowInvoke.VAL_DEFAULT) && defEnabled) {
                // Output validation checks the final output, after the merge and the restore,
                // against the signature's output record.
                NSRecord outNSRecord = signature.getOutput();
                Validator v = Validator.create(out, outNSRecord);

                if (v == null) {
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NO_OUTPUT_VALIDATOR, "",
                            fs_svcname);
                }

                IData results = v.validate();
                boolean isValid = ValuesEmulator.getBoolean(results, "isValid");
                if (!isValid) {
                    Object[] subs = { fs_svcname, getValidationMsgs(results) };
                    throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.FAILED_OUTPUT_VALIDATION, "",
                            subs);
                }
            }

        } catch (Exception ex) {
            // Validation failures, timeouts and service exceptions all end up in e and are handled
            // below rather than thrown to the caller.
            e = ex;
        }

        FlowExceptionHandler fex = state.getFlowExceptionHandler();
        boolean setTimeout = false;

        // A second expiry check replaces any earlier error with a fresh timeout, sent through the
        // handler from a reset state. setTimeout stops the branches below from recording it again.
        if (this.isExpired()) {
            e = new FlowTimeoutException(FlowExceptionBundle.class, FlowExceptionBundle.TIMEOUT, "",
                    getVerboseName(state.getLocale()));
            fex.resetException();
            fex.handleError(e, Values.use(out));

            state.setLastErrorInfo(fex.getException());

            setTimeout = true;
        }

        // On success a MAPINVOKE only replaces the pipelet. Other types replace the pipeline and
        // clear the last error info.
        if (e == null) {
            if ("MAPINVOKE".equals(this.type)) {
                state.setPipelet(out);
            } else {
                state.setPipeline(out);
                state.clearLastErrorInfo();
            }
        } else {

            state.setError(e);
            if ("MAPINVOKE".equals(this.type)) {
                state.setMapInvokeError(true);
            }

            // Prefers the exception the handler already holds. A timeout from a Java service that
            // the handler has not yet processed is passed to the handler first.
            if (fex != null && fex.getException() != null && !setTimeout) {
                state.setLastErrorInfo(fex.getException());
            } else if (e instanceof FlowTimeoutException) {
                if (svc.getServiceType().isJavaService() && !setTimeout) {
                    fex.handleError(e, Values.use(out));
                    state.setLastErrorInfo(fex.getException());
                }
            }
        }

        // services may return their exception as a private value
        if (out != null && out instanceof Values) {
            // A service may report failure through the private "$exception" value instead of
            // throwing. It is raised on the state and then removed so it is not seen again.
            Object err = ((Values) out).getPrivate("$exception");
            if (err != null) { // an exception was returned
                if (err instanceof Exception) {
                    state.setError((Exception) err);
                } else {
                    state.setError((Throwable) err);
                }
                ((Values) out).removePrivate("$exception");
            }
        }

        // controls the pipeline call-stack flow
        if (!"MAPINVOKE".equals(this.type)) {
            // Only non-MAPINVOKE steps mark themselves done here; a MAPINVOKE leaves completion to
            // its caller.
            state.setDone(true);
        }
    } // end invoke

    /**
     * Ends the step with a "$flow" exit using signal option 1, carrying the localized message key
     * and substitutions, and marks the state done.
     */
    private void setError(FlowState state, String key, String faultText,
	                   Object[] cids) {
	FlowExit exit = new FlowExit
	    (new Values(new Object[][] {
	        {"from", "$flow"},
	        {"signal",
		     FlowExit.signalOptions[1]}}));
	exit.setLocalizedExceptionInfo(key, faultText, cids);
	state.setExit(exit);
	state.setDone(true);
    } // setError()

    /**
     * Joins every value of every record in the "errors" array with single spaces. For example,
     * [{path:"/a", msg:"bad"}, {path:"/b", msg:"x"}] gives "/a bad /b x".
     */
    public static String getValidationMsgs(IData results) {
        IData[] vals = null;

        IDataCursor idhc = results.getCursor();
        if (idhc.first("errors")) {
            vals = (IData[]) idhc.getValue();
        }
        idhc.destroy();

        String msg = "";
        for (int i = 0; i < vals.length; i++) {
            IDataCursor idc = vals[i].getCursor();
            while (idc.next()) {
                if (!"".equals(msg))
                    msg += " ";
                msg += idc.getValue();
            }
        }
        return msg;
    }

    @Override
    public Values getReportable() {
        // Reports the service's node name and full name, plus the interface name taken from
        // getService(), when a service is set.
        Object o[][] = { { FlowInvoke.KEY_INVOKE_SERVICE, (this.service != null) ? this.service.getNodeName().toString() : null },
                { KEY_SERVICE_FULL_NAME, (this.service != null) ? this.service.toString() : null },
                { KEY_ELEMENT_INTERFACE, (this.service != null) ? getService().getInterfaceName().toString() : null },
                { FlowInvoke.KEY_INVOKE_VALIDATE_IN, this.validateIn }, { FlowInvoke.KEY_INVOKE_VALIDATE_OUT, this.validateOut } };
        return super.getReportable().copyFrom(new Values(o));
    }

} // FlowInvoke
