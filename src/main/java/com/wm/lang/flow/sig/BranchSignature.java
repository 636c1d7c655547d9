/*
 * Works out the signature at a chosen flow element when the walk passes through a branch step. If
 * the element is a child of the branch, or a child of a branch nested directly inside it, the
 * signature is collected from that element in a scoped copy and written back on success. Any other
 * element is handled by the base Signature logic.
 */
package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

public class BranchSignature extends Signature
{
	public BranchSignature(FlowBranch n, Namespace name) {
		super(n, name);
	}
	public void addSignature(NSSignature sig, FlowElement input) {
		if (sig == null) return;
		if (node == input) {
			done = true;
			return;
		}
		if (!node.isEnabled()) return;
		
		FlowElement[] nodes = ((FlowBranch)node).getNodes();
		if (nodes == null || nodes.length == 0) return;
		boolean find = false;
		for (int i=0; i<nodes.length; i++) {
			if (nodes[i] == input) {//direct
				find = true;
				break;
			}
			// Only one nested level is searched. Deeper descendants fall through to
			// super.addSignature.
			if (nodes[i] instanceof FlowBranch) {//nested
				FlowElement[] nods = nodes[i].getNodes();
				for (int k=0; nods != null && k<nods.length; k++) {
					if (nods[k] == input) {
						find = true;
						break;
					}
				}
			}
			if (find) break;
		}
		if (find) {
			NSSignature newSig = createScope(sig);
			done = SignatureState.collectSignature(newSig, input, input, namespace);
			// On failure the scoped copy is folded back into the caller's input. On success the
			// caller's input and output are both replaced.
			if (!done)
				recoverScope(sig.getInput(), newSig.getInput());
			else {
				sig.setInput(newSig.getInput());
				sig.setOutput(newSig.getOutput());
			}
		}
		else {
			super.addSignature(sig,input);
		}
	}

}
