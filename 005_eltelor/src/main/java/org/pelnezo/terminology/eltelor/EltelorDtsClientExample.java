package org.pelnezo.terminology.eltelor;

import com.eltelor.apelonserver.client.TransientSCSocket;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConcept;

import java.util.Arrays;
import java.util.Set;

import org.pelnezo.terminology.eltelor.method.FindConceptByCode;
import org.pelnezo.terminology.eltelor.method.FindConceptByName;

/**
 * Example of the client: connects to the server program and shows a concept found by name, the
 * same concept found by its code, its children, its descendants to two levels (with their direct
 * parents) and, if a property is given, the concepts with that property value.
 * <pre>
 * java org.pelnezo.terminology.eltelor.EltelorDtsClientExample host port namespaceId conceptName [propertyName propertyValue]
 * </pre>
 */
public class EltelorDtsClientExample {
	public static void main(String[] args) throws Exception {
		if (args.length != 4 && args.length != 6) {
			System.err.println("Usage: EltelorDtsClientExample host port namespaceId conceptName [propertyName propertyValue]");
			System.exit(2);
		}
		EltelorDtsClient client = new EltelorDtsClientImpl(new TransientSCSocket(args[0], Integer.parseInt(args[1])),
				Integer.parseInt(args[2]));
		try {
			DTSConcept concept = FindConceptByName.execute(client, args[3]);
			System.out.println("By name: " + concept.getName() + " [code " + concept.getCode() + "]");
			concept = FindConceptByCode.execute(client, concept.getCode());
			System.out.println("By code " + concept.getCode() + ": " + concept.getName());
			print("Direct children:", client.findDirectChildrenOfConcept(concept, false));
			print("Descendants to depth 2:", client.findDescendantsOfConcept(concept, 2, true));
			if (args.length == 6)
				print("Concepts with " + args[4] + " " + args[5] + ":", client.findConceptsWithProperty(args[4], args[5]));
		} catch (EltelorClientException e) {
			Throwable cause = e;
			while (cause.getCause() != null)
				cause = cause.getCause();
			System.err.println(e.getMessage() + (cause == e ? "" : ": " + cause.getMessage()));
			System.exit(1);
		}
	}

	/** prints the concepts, each with the direct parents it carries */
	private static void print(String title, Set<DTSConcept> concepts) {
		System.out.println(title);
		for (DTSConcept c : concepts) {
			OntylogConcept[] parents = ((OntylogConcept) c).getFetchedDefiningConcepts();
			System.out.println("  " + c.getName() + " [code " + c.getCode() + "]"
					+ (parents.length == 0 ? "" : " parents: " + Arrays.asList(parents)));
		}
	}
}
