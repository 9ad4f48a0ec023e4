/*
 * Renders a BayesianNetwork's structure as DOT graph text. It runs a jgrapht DOTExporter over
 * network.getNetworkStructure(), writes the result into an in-memory StringWriter and returns the
 * buffered string.
 */
package edu.ou.utz8239.bayesnet.probabilties.utils;

import edu.ou.utz8239.bayesnet.BayesNode;
import edu.ou.utz8239.bayesnet.BayesianNetwork;

import java.io.StringWriter;

import org.jgrapht.ext.DOTExporter;
import org.jgrapht.ext.EdgeNameProvider;
import org.jgrapht.ext.IntegerNameProvider;
import org.jgrapht.ext.StringNameProvider;
import org.jgrapht.graph.DefaultEdge;

public class BayesianNetworkToDOT {

	public static String toDOT(BayesianNetwork network){

		// Vertex ids come from IntegerNameProvider's sequential numbers, and vertex labels come
		// from each BayesNode's toString through StringNameProvider; the anonymous edge provider
		// gives every edge a null name.
		DOTExporter<BayesNode, DefaultEdge> exporter = new DOTExporter<BayesNode, DefaultEdge>(
				new IntegerNameProvider(), new StringNameProvider(),
				new EdgeNameProvider<DefaultEdge>() {

					@Override
					public String getEdgeName(DefaultEdge edge) {
						return null;
					}
					
				});
		
		StringWriter writer = new StringWriter();
		
		exporter.export(writer, network.getNetworkStructure());
		
		return writer.toString();
		
	}
	
}
