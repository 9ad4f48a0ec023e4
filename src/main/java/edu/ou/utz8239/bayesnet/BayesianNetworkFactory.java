package edu.ou.utz8239.bayesnet;

import edu.ou.utz8239.bayesnet.data.sources.HiddenVariableSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.data.sources.MultiInstanceSource;
import edu.ou.utz8239.bayesnet.evaluation.LogLikelihoodProvider;
import edu.ou.utz8239.bayesnet.learning.NetworkProbabilityLearner;
import edu.ou.utz8239.bayesnet.learning.ProbabilityLearnerFactory;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.utils.RandomFactory;

import gnu.trove.THashSet;
import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;

/**
 * Provides a mechanism for acquiring bayesian networks from
 * files or other sources, and learning the parameters of the
 * network if necessary.
 * <p>
 * The methods provided in this class are static, so it is not
 * necessary to initialize the class.
 * 
 * @see NetworkProbabilityLearner
 * @see ProbabilityLearnerFactory
 */
public class BayesianNetworkFactory {	
	private static Logger logger = Logger.getLogger(BayesianNetworkFactory.class);
	// Number of times to attempt to move around the curve space to find a maxima
	private static int HIDDEN_INIT_TRIES = 20;
	
	/**
	 * Constructs and returns a bayesian network from the specified file
	 * @param f the file
	 * @return the network
	 * @throws Exception if the file cannot be read or parsed
	 */
	public static BayesianNetwork createBayesianNetwork(File f) throws Exception{
		// Assume BIF
		BIFXMLParser parser = new BIFXMLParser();
		InputStream in = new BufferedInputStream(FileUtils.openInputStream(f));
		try {
			// Files ending in gz or gzip are decompressed. Anything else is read as plain BIF XML.
			if(FilenameUtils.isExtension(f.getName(), new String[]{"gz","gzip"})){
				in = new GZIPInputStream(in);
			}
			return parser.fromXML(in);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Using a structure defined by the specified structure and training data, 
	 * a bayesian network is initialized and the network's conditional 
	 * probability tables are learned and estimated via optimization.
	 * <p>
	 * In the case where hidden variables exist, the parameters are learned
	 * from several random initializations and the network with the best
	 * log likelihood is kept. Otherwise the fully observable learner is used.
	 * 
	 * @param structure the structure of the network
	 * @param name the name of the network
	 * @param source the training source
	 * @param trainingKeys training key vector
	 * @return the learned network
	 * @throws Exception if learning fails
	 */
	public static BayesianNetwork createBayesianNetwork(DirectedGraph<AttributeClass,DefaultEdge> structure, String name, InstanceSource source, TIntArrayList trainingKeys) throws Exception{
		logger.info("Attempting to learn a network for structure "+name);
		logger.info(structure);
		THashSet<AttributeClass> hiddenClasses = new THashSet<AttributeClass>();
		hiddenClasses.addAll(structure.vertexSet());
		// Hidden classes are structure vertices the source does not provide. If there are none,
		// every class is observed and the fully observable learner is used.
		hiddenClasses.removeAll(source.getProvidedClasses());
		if(hiddenClasses.isEmpty()){
			// Simply use the probability learner to do the work calculate the cpt values...
			NetworkProbabilityLearner learner = ProbabilityLearnerFactory.createProbabilityLearner(source);
			BayesianNetwork network = createNetwork(structure, name);
			// Fully observable method
			learner.learnFullyObservableNetwork(network,trainingKeys);
			return network;
		}else{
			// it is not be possible to learn this network via a simple method
			BayesianNetwork bestNetwork = null;
			// Negative infinity lets the first finite score win. If every attempt scores NaN or
			// negative infinity, no attempt passes the comparison and null is returned.
			double bestLikelihood = Double.NEGATIVE_INFINITY;
			for(int i=0;i < HIDDEN_INIT_TRIES;i++){
				// A fresh network each attempt keeps attempts from sharing nodes or tables.
				BayesianNetwork currentNetwork = createNetwork(structure, name);
				// The hidden source covers only the training keys, and is merged with the real
				// source so the learner sees hidden and provided attributes together.
				InstanceSource hiddenInstanceSource = new HiddenVariableSource(new TIntHashSet(trainingKeys.toNativeArray()), hiddenClasses);
				// Merge these sources together so we get both the hidden attributes and the provided attributes
				InstanceSource sourceWithHiddens = new MultiInstanceSource(hiddenInstanceSource,source);
				NetworkProbabilityLearner learner = ProbabilityLearnerFactory.createProbabilityLearner(sourceWithHiddens);				
				learner.learnPartiallyObservableNetwork(currentNetwork, trainingKeys, hiddenClasses, 0.001, 25, RandomFactory.getRandomGenerator());
				// Determine the likelihood that this network represents the data
				double likelihood = LogLikelihoodProvider.getLogLikelihoodProvider().score(currentNetwork, sourceWithHiddens, trainingKeys);
				logger.info("Iteration attempt "+i+" had likelihood of "+likelihood);
				// The comparison is strict, so on ties the earliest attempt is kept.
				if(likelihood > bestLikelihood){
					// New best network indeed
					bestNetwork = currentNetwork;
					bestLikelihood = likelihood;
				}
			}
			logger.info("Best initalization attempt yielded a network with likelihood of "+bestLikelihood);
			logger.info(bestNetwork);
			return bestNetwork;
			
		}
	}	
	
	/**
	 * Creates a representation of the specified bayesian network
	 * without any conditional probabilities
	 * @param network the network to convert
	 * @return a simple graph representation of this network's structure
	 */
	public static DirectedGraph<AttributeClass,DefaultEdge> toStructureGraph(BayesianNetwork network){
		// DefaultDirectedGraph accepts self-loops, unlike the SimpleDirectedGraph used when
		// building networks. A structure exported here may therefore not rebuild.
		DirectedGraph<AttributeClass,DefaultEdge> structure = new DefaultDirectedGraph<AttributeClass,DefaultEdge>(DefaultEdge.class);
		for(BayesNode node: network.getNetworkStructure().vertexSet()){
			structure.addVertex(node.getProbabilityClass());
		}
		for(DefaultEdge edge:network.getNetworkStructure().edgeSet()){
			structure.addEdge(network.getNetworkStructure().getEdgeSource(edge).getProbabilityClass(), network.getNetworkStructure().getEdgeTarget(edge).getProbabilityClass());
		}
		return structure;
	}
	
	/**
	 * Creates a network whose structure is defined by the specified
	 * directed graph. This will install the structure into the network.
	 * @param structure the structure of the network graph
	 * @param name the name of the network
	 * @return the network
	 */
	private static BayesianNetwork createNetwork(DirectedGraph<AttributeClass,DefaultEdge> structure, String name) {
		// SimpleDirectedGraph rejects self-loops and parallel edges, so a structure with a
		// self-loop makes addEdge throw.
		SimpleDirectedGraph<BayesNode,DefaultEdge> network = new SimpleDirectedGraph<BayesNode,DefaultEdge>(DefaultEdge.class);
		for(AttributeClass node: structure.vertexSet()){
			// New nodes are made for every call, so separately built networks never share node
			// objects or their parent sets.
			network.addVertex(new BayesNode(node));
		}
		for(DefaultEdge edge: structure.edgeSet()){
			// Examine the edges on the structure graph and map them to the equivalent node and class
			// that was added to the new graph.
			network.addEdge(
					locateNode(structure.getEdgeSource(edge),network.vertexSet()),
					locateNode(structure.getEdgeTarget(edge),network.vertexSet())
					);		
		}
		return new BayesianNetwork(name,network);
	}

	/**
	 * Finds the node in the collection with the given claz otherwise returns null
	 * @param claz the representative
	 * @param nodes the collection of nodes to search though
	 * @return the node representing that class or null if no such node could be found.
	 */
	private static BayesNode locateNode(AttributeClass claz,
			Collection<BayesNode> nodes) {
		for(BayesNode node:nodes){
			// Matching is by attribute class equality, the same key BayesNode.equals uses.
			if(node.getProbabilityClass().equals(claz)){
				return node;
			}
		}
		return null;
	}
}
