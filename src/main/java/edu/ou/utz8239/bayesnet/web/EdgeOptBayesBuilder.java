/*
 * Learns one network component for a web of networks from a bootstrap subset of instances. build
 * converts the selected keys and classes into a Weka Instances table, with one nominal attribute
 * per class and one row per id. FAS then finds a skeleton, and CSPRandomizedGreedy orients its
 * edges. CPTs are estimated on that table, and the network's graph string is returned. main reads
 * the options and hands this builder to a WebBuilder that calls build.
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
import kdl.bayes.edge.csp.CSPEdgeOrientation;
import kdl.bayes.edge.csp.CSPRandomizedGreedy;
import kdl.bayes.skeleton.FAS;
import kdl.bayes.skeleton.util.DefaultThreshold;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class EdgeOptBayesBuilder implements BayesianNetworkBuilder
{
	private static Logger logger = Logger.getLogger(EdgeOptBayesBuilder.class);
	
	public static Options opts = null;	
	
	static {
		opts = new Options();
		opts.addOption("w","workspace",true,"Workspace for web");
		opts.addOption("p","variable",true,"Var to predict");
		opts.addOption("n","name",true,"Name");
		opts.addOption("v","vars",true,"number of vars");
		opts.addOption("l","class",true,"Class of var to predict");
		opts.addOption("f", "arff", true, "Path to arff file");
	}
	
	private final InstanceSource source;

	private final int restarts;

	/**
	 * Names the predicted variable; toInstances makes it the Weka class attribute.
	 */
	private final Attribute classAttr;
	
	public EdgeOptBayesBuilder(InstanceSource source,int restarts,Attribute classAttr) {
		this.source = source;
		this.restarts = restarts;
		this.classAttr = classAttr;
	}
	
	public String build(String name,int[] inBag, int[] outOfBag,
			Set<AttributeClass> classes) {
		
		logger.info("Will learn a network on " + classes + " for " + inBag);
		
		// Ids in inBag may repeat because of sampling with replacement; the hash set keeps one
		// copy of each for filtering.
		KeyFilteringSource inBagSource = new KeyFilteringSource(source,new TIntHashSet(inBag));

		Instances wekaInsts = null;
		try {
			// Conversion errors are rethrown unchecked, since build declares no checked
			// exceptions.
			wekaInsts = toInstances(name,inBagSource,inBag,classes);
		}
		catch (DataTableException e) {
			throw new RuntimeException("Unable to convert InstanceSource into weka Instances",e);
		}
		
		// The independence threshold is built from the number of rows, duplicates included.
		FAS pc = new FAS(wekaInsts, new DefaultThreshold(wekaInsts.numInstances()));
		pc.computeNeighbors();
		
		CSPEdgeOrientation cspEdge = new CSPRandomizedGreedy(wekaInsts,pc,.5,3,true,true);
		
		// Structure comes from orienting the FAS skeleton, and the parameters below are fitted on
		// the same in-bag table.
		PowerBayesNet bn = cspEdge.orientEdges();
		bn.estimateCPTs(wekaInsts);
		try {
			return bn.graph();
		} catch (Exception e) {
			throw new RuntimeException("Unable to export graph to xml",e);
		}
	}
	
	/**
	 * Columns follow the iteration order of classes, and one row is added per id in ids, so a
	 * repeated id becomes a repeated row, as a bootstrap sample needs.
	 */
	private Instances toInstances(String name,InstanceSource insts,int[] ids,Set<AttributeClass> classes) throws DataTableException {
		FastVector attributes = new FastVector();
		for(AttributeClass clazz : classes) {
			attributes.addElement(this.toWekaAttribute(clazz));
		}
		Instances instances = new Instances(name,attributes,ids.length);
		for(int id : ids) {
			addWekaInstance(instances,id,classes);
		}
		
		// The class column is found by the predicted variable's name, so that variable must be
		// among classes for the lookup to match.
		instances.setClass(instances.attribute(classAttr.getVariable().getName()));
		
		return instances;
	}
	
	private void addWekaInstance(Instances insts,int id, Set<AttributeClass> classes) throws DataTableException {
		
		Instance inst = new Instance(classes.size());
		// The instance is attached to the table before values are set, so setValue can resolve
		// each attribute against the table.
		inst.setDataset(insts);
		for(AttributeClass clazz : classes) {
			// The most likely value's index is stored as the nominal index; this matches
			// toWekaAttribute, where index i holds getValueString(i).
			inst.setValue(insts.attribute(clazz.getName()), source.getValue(id,clazz).getMostLikelyAttribute().getValue());
		}
		insts.add(inst);
	}
	
	
	private weka.core.Attribute toWekaAttribute(AttributeClass clazz) {
		FastVector values = new FastVector();
		
		// Value labels are added in index order 0..degree-1; for degree 3, indices 0, 1 and 2 map
		// to the class's three value strings.
		for(int i = 0; i < clazz.getDegree();i++) {
			values.addElement(clazz.getValueString((byte) i));
		}
		
		return new weka.core.Attribute(clazz.getName(),
				values);
	}
	
	
	public static void main(String Argv[]) throws Exception {
		CommandLine cmd = null;
		
        CommandLineParser parser = new PosixParser();
        try 
        {
            cmd = parser.parse(opts, Argv);
        } 
        catch (ParseException e) 
        {
            logger.error("Error parsing arguments");
            logger.error(e);
            System.exit(1);
        }
        
        File scratch = new File(cmd.getOptionValue("w"));
        
        InstanceSource source = new ARFFSource(new File(cmd.getOptionValue("f")));

    	AttributeClass clazz = AttributeClass.findAttributeClassByName(source.getProvidedClasses(),cmd.getOptionValue("p"));
    	Attribute toPredict = new Attribute(clazz,clazz.getValueId(cmd.getOptionValue("l")));
    	
        // The builder is created with 10 restarts and the predicted attribute; WebBuilder gets the
        // same source and target.
        WebBuilder builder = new WebBuilder(scratch,source,new EdgeOptBayesBuilder(source,10,toPredict),toPredict);
        // Builds one component named by -n over only the predicted class, with -v parsed as an
        // int.
        builder.buildComponent(
        		cmd.getOptionValue("n"),
        		Collections.singleton(clazz),
        		Integer.parseInt(cmd.getOptionValue("v")));
	}
	
	
}
