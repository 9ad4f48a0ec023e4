package edu.ou.utz8239.bayesnet;

import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.CPTFactory;
import edu.ou.utz8239.bayesnet.probabilties.ConditionalProbabilityTable;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;

/**
 * Reads and writes networks in the XMLBIF 0.3 format. A DEFINITION's TABLE holds one row per
 * configuration of its GIVENs, the first GIVEN varying slowest and the last fastest, which is the
 * iteration order of a table whose conditionals follow the GIVENs.
 */
public class BIFXMLParser {
	private static Logger logger = Logger.getLogger(BIFXMLParser.class);

	/**
	 * Parses a network. PROPERTY elements, comments and the DTD are skipped.
	 * @param in the XMLBIF text
	 * @return the network with its tables
	 * @throws XMLStreamException if the text is not well formed
	 */
	public BayesianNetwork fromXML(InputStream in) throws XMLStreamException {
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
		String networkName = null;
		Map<String, AttributeClass> classes = new HashMap<String, AttributeClass>();
		List<String> definitionNames = new ArrayList<String>();
		List<List<String>> definitionGivens = new ArrayList<List<String>>();
		List<String> definitionTables = new ArrayList<String>();

		// The element being read (VARIABLE or DEFINITION), its NAME or FOR, and its OUTCOMEs or GIVENs
		String block = null;
		String name = null;
		String table = null;
		List<String> texts = null;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String element = reader.getLocalName();
				if (element.equals("VARIABLE") || element.equals("DEFINITION")) {
					block = element;
					name = null;
					table = "";
					texts = new ArrayList<String>();
				} else if (element.equals("NAME") && block == null) {
					networkName = reader.getElementText().trim();
				} else if (element.equals("NAME") || element.equals("FOR")) {
					name = reader.getElementText().trim();
				} else if (element.equals("OUTCOME") || element.equals("GIVEN")) {
					texts.add(reader.getElementText().trim());
				} else if (element.equals("TABLE")) {
					table = reader.getElementText().trim();
				}
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String element = reader.getLocalName();
				if (element.equals("VARIABLE")) {
					classes.put(name, new AttributeClass(name, texts.toArray(new String[texts.size()])));
					block = null;
				} else if (element.equals("DEFINITION")) {
					definitionNames.add(name);
					definitionGivens.add(texts);
					definitionTables.add(table);
					block = null;
				}
			}
		}
		reader.close();

		Map<AttributeClass, BayesNode> nodes = new HashMap<AttributeClass, BayesNode>();
		SimpleDirectedGraph<BayesNode, DefaultEdge> graph = new SimpleDirectedGraph<BayesNode, DefaultEdge>(DefaultEdge.class);
		for (AttributeClass clazz : classes.values()) {
			BayesNode node = new BayesNode(clazz);
			nodes.put(clazz, node);
			graph.addVertex(node);
		}
		for (int i = 0; i < definitionNames.size(); i++) {
			for (String given : definitionGivens.get(i)) {
				graph.addEdge(nodes.get(classes.get(given)), nodes.get(classes.get(definitionNames.get(i))));
			}
		}
		BayesianNetwork network = new BayesianNetwork(networkName, graph);

		for (int i = 0; i < definitionNames.size(); i++) {
			AttributeClass forClass = classes.get(definitionNames.get(i));
			List<AttributeClass> conditionals = new ArrayList<AttributeClass>();
			for (String given : definitionGivens.get(i)) {
				conditionals.add(classes.get(given));
			}
			ConditionalProbabilityTable cpt = CPTFactory.createCPT(forClass, conditionals);
			String[] entries = definitionTables.get(i).split("\\s+");
			int entry = 0;
			// Rows come in the table's own iteration order; a table without parents has the single
			// row Criteria.EMPTY.
			Iterator<Criteria> rows = cpt.iterator();
			while (rows.hasNext()) {
				ProbabilityDistribution distribution = new ProbabilityDistribution(forClass);
				for (int value = 0; value < forClass.getDegree(); value++) {
					distribution.setProbability(value, Double.parseDouble(entries[entry++]));
				}
				cpt.setDistribution(rows.next(), distribution);
			}
			nodes.get(forClass).setCPT(cpt);
		}
		logger.debug("Read network " + networkName + " with " + classes.size() + " variables");
		return network;
	}

	/**
	 * Writes the network with a VARIABLE per node and a DEFINITION per node whose GIVENs follow its
	 * table's conditionals.
	 * @param network the network to write
	 * @param writer where the XMLBIF text goes; it is flushed but not closed
	 * @throws XMLStreamException if the text cannot be written
	 */
	public void toXML(BayesianNetwork network, Writer writer) throws XMLStreamException {
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
		xml.writeStartDocument();
		xml.writeCharacters("\n");
		xml.writeStartElement("BIF");
		xml.writeAttribute("VERSION", "0.3");
		xml.writeCharacters("\n");
		xml.writeStartElement("NETWORK");
		xml.writeCharacters("\n");
		writeElement(xml, "NAME", network.getName());

		List<BayesNode> nodes = network.getTopDownOrderedNodes();
		for (BayesNode node : nodes) {
			AttributeClass clazz = node.getProbabilityClass();
			xml.writeStartElement("VARIABLE");
			xml.writeAttribute("TYPE", "nature");
			xml.writeCharacters("\n");
			writeElement(xml, "NAME", clazz.getName());
			for (byte value = 0; value < clazz.getDegree(); value++) {
				writeElement(xml, "OUTCOME", clazz.getValueString(value));
			}
			xml.writeEndElement();
			xml.writeCharacters("\n");
		}

		for (BayesNode node : nodes) {
			ConditionalProbabilityTable cpt = node.getCPT();
			xml.writeStartElement("DEFINITION");
			xml.writeCharacters("\n");
			writeElement(xml, "FOR", cpt.getVariable().getName());
			for (AttributeClass given : cpt.getConditionals()) {
				writeElement(xml, "GIVEN", given.getName());
			}
			StringBuilder table = new StringBuilder("\n");
			Iterator<Criteria> rows = cpt.iterator();
			while (rows.hasNext()) {
				ProbabilityDistribution distribution = cpt.getDistribution(rows.next());
				for (int value = 0; value < cpt.getVariable().getDegree(); value++) {
					table.append(distribution.getProbability(value)).append(' ');
				}
				table.append('\n');
			}
			writeElement(xml, "TABLE", table.toString());
			xml.writeEndElement();
			xml.writeCharacters("\n");
		}
		xml.writeEndElement();
		xml.writeCharacters("\n");
		xml.writeEndElement();
		xml.writeCharacters("\n");
		xml.writeEndDocument();
		xml.flush();
	}

	private void writeElement(XMLStreamWriter xml, String element, String text) throws XMLStreamException {
		xml.writeStartElement(element);
		xml.writeCharacters(text);
		xml.writeEndElement();
		xml.writeCharacters("\n");
	}
}
