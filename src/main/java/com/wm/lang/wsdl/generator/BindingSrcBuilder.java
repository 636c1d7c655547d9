/*
 * Appends a Binding's wsdl:binding markup to the context's shared source buffer, starting at depth
 * 1 and indenting each nested level one step deeper through composePadding. generate writes the
 * open tag, the binding's extension elements, then each operation with its extension elements,
 * input, output and faults, and closes the tag. writeSignature and writeExtendedElements pass back
 * whatever buffer writeExtentedElement returns, so generate reassigns wsdSrc after each call and
 * finally stores that buffer with setWSDSrc.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Signature;
import com.wm.util.Strings;

/**
 * Emits the wsdl:binding element of a Binding: its extension elements (soap:binding, ...), and
 * for each operation its extension elements and those of its input, output and faults.
 */
public class BindingSrcBuilder extends SourceBuilders {
	final static String BINDING_OPEN = "<wsdl:binding name=\"";
	final static String TYPE = "\" type=\"";
	final static String BINDING_CLOSE = "</wsdl:binding>";
	final static String OPERATION_OPEN = "<wsdl:operation name=\"";
	final static String OPERATION_CLOSE = "</wsdl:operation>";

	static void generate(Binding binding, WSDContext context) {
		StringBuffer wsdSrc = context._wsdSrc;
		int depth = 1;
		wsdSrc.append(Strings.cat(composePadding(depth), BINDING_OPEN, getComponentName(binding, context)));
		// The type attribute is written only when a port type is set; qualify prefixes an
		// unprefixed name, so "Quote" becomes "tns:Quote".
		if (binding.getPortType() != null) {
			wsdSrc.append(TYPE);
			wsdSrc.append(PortTypeSrcBuilder.qualify(getComponentName(binding.getPortType(), context)));
		}
		wsdSrc.append("\">");
		depth++;
		// The result is reassigned because writeExtentedElement may return a different buffer than
		// the one passed in.
		wsdSrc = writeExtendedElements(binding.getExtendElements(), context, wsdSrc, depth);

		OperationBindingInfo[] operations = binding.getOperationInfos();
		// A null operations array leaves a binding that holds only its own extension elements.
		for (int i = 0; operations != null && i < operations.length; i++) {
			OperationBindingInfo operation = operations[i];
			wsdSrc.append(Strings.cat(composePadding(depth), OPERATION_OPEN, operation.getName(), "\">"));
			wsdSrc = writeExtendedElements(operation.getExtendElements(), context, wsdSrc, depth + 1);
			wsdSrc = writeSignature("input", operation.getInput(), context, wsdSrc, depth + 1);
			wsdSrc = writeSignature("output", operation.getOutput(), context, wsdSrc, depth + 1);
			Signature[] faults = operation.getFault();
			for (int j = 0; faults != null && j < faults.length; j++) {
				wsdSrc = writeSignature("fault", faults[j], context, wsdSrc, depth + 1);
			}
			wsdSrc.append(composePadding(depth));
			wsdSrc.append(OPERATION_CLOSE);
		}
		depth--;
		wsdSrc.append(composePadding(depth));
		wsdSrc.append(BINDING_CLOSE);
		context.setWSDSrc(wsdSrc);
	}

	private static StringBuffer writeSignature(String tag, Signature sig, WSDContext context, StringBuffer sb, int depth) {
		// A missing input, output or fault writes nothing.
		if (sig == null) {
			return sb;
		}
		sb.append(composePadding(depth));
		sb.append("<wsdl:").append(tag);
		if (sig.getName() != null) {
			sb.append(" name=\"").append(sig.getName()).append('"');
		}
		ExtendedElement[] ees = sig.getExtendedElements();
		// Without extension elements the tag self-closes, for example <wsdl:input name="in"/>;
		// otherwise they nest one level deeper.
		if (ees == null || ees.length == 0) {
			sb.append("/>");
			return sb;
		}
		sb.append('>');
		sb = writeExtendedElements(ees, context, sb, depth + 1);
		sb.append(composePadding(depth));
		sb.append("</wsdl:").append(tag).append('>');
		return sb;
	}

	private static StringBuffer writeExtendedElements(ExtendedElement[] ees, WSDContext context, StringBuffer sb, int depth) {
		for (int i = 0; ees != null && i < ees.length; i++) {
			sb = writeExtentedElement(ees[i], context, sb, depth);
		}
		return sb;
	}
}
