package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Signature;
import com.wm.util.Strings;

/**
 * Emits the wsdl:portType element of a Folder, with an operation for each of its operations and
 * their input, output and fault messages.
 */
public class PortTypeSrcBuilder extends SourceBuilders {
	final static String PORTTYPE_OPEN = "<wsdl:portType name=\"";
	final static String PORTTYPE_CLOSE = "</wsdl:portType>";
	final static String OPERATION_OPEN = "<wsdl:operation name=\"";
	final static String OPERATION_CLOSE = "</wsdl:operation>";
	final static String PARAMETER_ORDER = "\" parameterOrder=\"";
	final static String MESSAGE = " message=\"";

	/**
	 * Names the generated WSDL after the folder (the port type), so that its file is
	 * "&lt;name&gt;.wsdl".
	 */
	static void setName(Folder folder, WSDContext context) {
		// A null name leaves the context's name unchanged.
		String name = getComponentName(folder, context);
		if (name != null) {
			context.setName(name);
		}
	}

	/**
	 * Layout: the portType is at depth 1, its operations at depth 2 and their messages at depth 3.
	 * Unlike the binding, the buffer is appended in place and nothing is swapped.
	 */
	static void generate(Folder folder, WSDContext context) {
		StringBuffer wsdSrc = context._wsdSrc;
		int depth = 1;
		wsdSrc.append(Strings.cat(composePadding(depth), PORTTYPE_OPEN, getComponentName(folder, context), "\">"));
		depth++;
		Operation[] operations = folder.getOperations();
		// Expects a non-null operation array; an empty one gives an empty portType.
		for (int i = 0; i < operations.length; i++) {
			Operation operation = operations[i];
			wsdSrc.append(composePadding(depth));
			wsdSrc.append(OPERATION_OPEN);
			wsdSrc.append(operation.getName());
			String[] order = operation.getParaOrder();
			// Example: an order of {"a", "b"} writes parameterOrder="a b". A null or empty order
			// leaves the attribute out.
			if (order != null && order.length > 0) {
				wsdSrc.append(PARAMETER_ORDER);
				for (int j = 0; j < order.length; j++) {
					if (j > 0) {
						wsdSrc.append(' ');
					}
					wsdSrc.append(order[j]);
				}
			}
			// Closes whichever attribute value is open: the name, or parameterOrder when it was
			// written.
			wsdSrc.append("\">");
			// Order within an operation: input, then output, then each fault.
			writeSignature("input", operation.getInput(), context, wsdSrc, depth + 1);
			writeSignature("output", operation.getOutput(), context, wsdSrc, depth + 1);
			Signature[] faults = operation.getFault();
			for (int j = 0; faults != null && j < faults.length; j++) {
				writeSignature("fault", faults[j], context, wsdSrc, depth + 1);
			}
			wsdSrc.append(composePadding(depth));
			wsdSrc.append(OPERATION_CLOSE);
		}
		depth--;
		wsdSrc.append(composePadding(depth));
		wsdSrc.append(PORTTYPE_CLOSE);
		context.setWSDSrc(wsdSrc);
	}

	/**
	 * &lt;wsdl:input [name="..."] message="tns:..."/&gt;; a missing signature writes nothing.
	 */
	private static void writeSignature(String tag, Signature sig, WSDContext context, StringBuffer sb, int depth) {
		if (sig == null) {
			return;
		}
		sb.append(composePadding(depth));
		sb.append("<wsdl:").append(tag);
		if (sig.getName() != null) {
			sb.append(" name=\"").append(sig.getName()).append('"');
		}
		if (sig.getMessage() != null) {
			// A signature without a message gets no message attribute. Example: a message named
			// "GetQuoteIn" is written as message="tns:GetQuoteIn".
			sb.append(MESSAGE).append(qualify(getComponentName(sig.getMessage(), context))).append('"');
		}
		sb.append("/>");
	}

	/** A name of the target namespace gets the "tns" prefix; a prefixed name is kept. */
	static String qualify(String name) {
		// Example: "GetQuote" becomes "tns:GetQuote", while "xsd:string" stays as it is. The name
		// must not be null.
		return name.indexOf(':') >= 0 ? name : "tns:" + name;
	}
}
