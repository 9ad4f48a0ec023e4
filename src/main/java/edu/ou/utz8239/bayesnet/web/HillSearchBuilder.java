/*
 * Learns a network structure by hill-climbing with restarts over the chosen attribute classes and
 * returns it as BIF XML text. build wraps the in-bag and out-of-bag ids in a search problem over
 * the shared source, names the best network found, and serializes it into an in-memory writer.
 */
package edu.ou.utz8239.bayesnet.web;

import edu.ou.utz8239.bayesnet.BIFXMLParser;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkBuilder;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.search.BayesianNetworkSearchProblem;
import edu.ou.utz8239.bayesnet.search.HillClimbingSearch;

import gnu.trove.TIntArrayList;

import java.io.StringWriter;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class HillSearchBuilder implements BayesianNetworkBuilder {

	private static Logger logger = Logger.getLogger(HillSearchBuilder.class);
	
	private final InstanceSource source;
	private final int restarts;
	
	public HillSearchBuilder(InstanceSource source, int restarts) {
		this.source = source;
		this.restarts = restarts;
	}
	
	@Override
	public String build(String name, int[] inBag, int[] outOfBag, Set<AttributeClass> classes) {
		logger.info("Will learn a network on " + classes + " for " + inBag);
		
		BayesianNetworkSearchProblem searchProblem = new BayesianNetworkSearchProblem(
				classes, 
				source, 
				new TIntArrayList(inBag), 
				new TIntArrayList(outOfBag));
		// The restart count fixed at construction goes straight to the search, and the network of
		// the state it returns is the result.
		BayesianNetwork network = HillClimbingSearch.searchWithRestarts(searchProblem, restarts).getNetwork();
		network.setName(name);
		
		BIFXMLParser parser = new BIFXMLParser();
		StringWriter writer = new StringWriter();
		try {
			// The whole document is built in memory, so the returned string is complete only after
			// toXML finishes.
			parser.toXML(network, writer);
		} catch (XMLStreamException e) {
			// Because build overrides an interface method that declares no checked exception, XML
			// stream errors are rethrown unchecked.
			throw new RuntimeException("Unable to create xml from netowrk", e);
		}
		
		return writer.toString();
	}

}
