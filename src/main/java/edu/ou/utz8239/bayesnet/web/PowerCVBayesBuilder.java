/*
 * Learns a network in two stages and returns its graph text. First a PowerCV pass over the in-bag
 * data yields a boolean skeleton, then a tabu hill-climb runs on a search problem constrained by
 * it. Training rows are built as weka Instances with one nominal attribute per chosen class, the
 * predicted variable is set as the weka class, and tables are estimated on those rows after the
 * search. main parses options and hands this builder to a WebBuilder to build one component.
 */
package edu.ou.utz8239.bayesnet.web;

import edu.ou.utz8239.bayesnet.BayesianNetworkBuilder;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.data.sources.KeyFilteringSource;
import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import gnu.trove.TIntHashSet;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import kdl.bayes.PowerBayesNet;
import kdl.bayes.search.BNConstrainedSearchProblem;
import kdl.bayes.search.BNSearchState;
import kdl.bayes.search.TabuHillClimb;
import kdl.bayes.skeleton.PowerCV;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class PowerCVBayesBuilder implements BayesianNetworkBuilder {

	private static Logger logger = Logger.getLogger(PowerCVBayesBuilder.class);
	
	/**
	 * Options shared with main; every option carries a value and is read by its short letter.
	 */
	public static Options opts = null;
    
    static {
    	opts = new Options();
		opts.addOption("w","workspace",true,"Workspace for web")
			.addOption("p","variable",true,"Var to predict")
			.addOption("n","name",true,"Name")
			.addOption("v","vars",true,"number of vars")
			.addOption("l","class",true,"Class of var to predict")
			.addOption("f","arff",true,"Path to arff file");
    }

	private final InstanceSource source;
	private final int restarts;
	/**
	 * toInstances uses this attribute's variable name to choose the weka class attribute.
	 */
	private final Attribute classAttr;
	
	public PowerCVBayesBuilder(InstanceSource source, int restarts, Attribute classAttr) {
		this.source = source;
		this.restarts = restarts;
		this.classAttr = classAttr;
	}
	
	@Override
	public String build(String name, int[] inBag, int[] outOfBag, Set<AttributeClass> classes) {
		logger.info("Will learn a network on " + classes + " for " + inBag);
		
		KeyFilteringSource inBagSource = new KeyFilteringSource(source, new TIntHashSet(inBag));
		
		Instances wekaInsts;
		try {
			wekaInsts = toInstances(name, inBagSource, inBag, classes);
		} catch (DataTableException e) {
			throw new RuntimeException("Unable to convert InstanceSource into weka Instances", e);
		}
		
		PowerBayesNet bn = new PowerBayesNet(wekaInsts);
		// PowerCV works on the same weka instances as the network, so the skeleton is built over
		// the same attributes.
		PowerCV pcCV = new PowerCV(wekaInsts,null);
		// The neighbour computation runs before the skeleton is read, so getSkeleton returns its
		// result.
		pcCV.computeNeighbors();
		boolean[][] skeleton = pcCV.getSkeleton();
		// The starting network and skeleton matrix feed a constrained problem; the tabu search
		// result is cast to reach its network.
		bn = ((BNSearchState) TabuHillClimb.search(new BNConstrainedSearchProblem(bn,skeleton))).getBayesNet();
		// Tables are fitted after structure search on the in-bag rows, so they follow the final
		// edges.
		bn.estimateCPTs(wekaInsts);
		
		try {
			// graph may throw any Exception; it is wrapped unchecked because build declares none.
			return bn.graph();
		} catch (Exception e) {
			throw new RuntimeException("Unable to export graph to xml", e);
		}
	}

	private Instances toInstances(String name, InstanceSource insts, int[] ids, Set<AttributeClass> classes) throws DataTableException {
		FastVector attributes = new FastVector();
		for (AttributeClass clazz : classes) {
			attributes.addElement(toWekaAttribute(clazz));
		}
		
		// The capacity is a hint only; bootstrap duplicates in ids each add their own row.
		Instances instances = new Instances(name, attributes, ids.length);
		
		for (int id : ids) {
			addWekaInstance(instances, id, classes);
		}
		
		// The lookup depends on the predicted variable being among the classes given to build.
		instances.setClass(instances.attribute(classAttr.getVariable().getName()));
		
		return instances;
	}
	
	private void addWekaInstance(Instances insts, int id, Set<AttributeClass> classes) throws DataTableException {
		Instance inst = new Instance(classes.size());
		// Attaching the dataset lets setValue resolve attributes by name rather than by position.
		inst.setDataset(insts);
		for (AttributeClass clazz : classes) {
			// The source's most likely attribute for each id and class supplies the value index,
			// so each cell holds one nominal value.
			inst.setValue(insts.attribute(clazz.getName()), source.getValue(id, clazz).getMostLikelyAttribute().getValue());
		}
		insts.add(inst);
	}
	
	private weka.core.Attribute toWekaAttribute(AttributeClass clazz) {
		FastVector values = new FastVector();
		for (int i = 0; i < clazz.getDegree(); ++i) {
			// The value labels are listed by id, from 0 up to degree minus one, so weka's index
			// for a label equals the value id used in addWekaInstance.
			values.addElement(clazz.getValueString((byte) i));
		}
		return new weka.core.Attribute(clazz.getName(), values);
	}
	
	
	
	
	
	public static void main(String[] args) throws Exception {
		CommandLine cmd = null;
		CommandLineParser parser = new PosixParser();
		try {
			cmd = parser.parse( opts, args );
		} catch( ParseException e ) {
			logger.error("Error parsing arguments");
			logger.error(e);
			// A bad command line ends the process with status 1, so cmd is non-null below.
			System.exit(1);
		}
		
		File scratch = new File(cmd.getOptionValue("w"));
		InstanceSource source = new ARFFSource(new File(cmd.getOptionValue("f")));
		AttributeClass clazz = AttributeClass.findAttributeClassByName(source.getProvidedClasses(), cmd.getOptionValue("p"));
		// -l gives the target value by name; getValueId turns it into the id stored in the
		// Attribute.
		Attribute toPredict = new Attribute(clazz, clazz.getValueId(cmd.getOptionValue("l")));
		WebBuilder builder = new WebBuilder(scratch, source, new PowerCVBayesBuilder(source, 10, toPredict), toPredict);
		
		// The named variable is the only required class, and -v sets how many other classes are
		// sampled.
		builder.buildComponent(cmd.getOptionValue("n"), Collections.singleton(clazz), Integer.parseInt(cmd.getOptionValue("v")));
	}
	
}
