/*
 * Command-line tool that reads the ARFF file named by -i and builds neighbor sets with FAS. It
 * orients the edges with CSPRandomizedGreedy into a PowerBayesNet, estimates its CPTs from the
 * same data and writes the net's graph() text to the file named by -o.
 */
package edu.ou.utz8239.bayesnet.search;

import java.io.File;
import java.io.FileReader;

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
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import weka.core.Instances;

public class EdgeOptSearch {
	
	public static Options opts = null;
	
	static{
		
		opts = new Options();
        opts.addOption("i", "input", true, "Arff input").addOption("o",
                "output", true, "File to write output to").addOption("r",
                "restarts", true, "Number of Restarts");
		
	}
	
	private static Logger logger = Logger.getLogger(EdgeOptSearch.class);
	
	public static void main(String[] args) throws Exception{
		
		CommandLine cmd = null;

		CommandLineParser parser = new PosixParser();

		try {
			cmd = parser.parse(opts, args);
		} catch (ParseException e) {
			logger.error("Error parsing arguments");
			logger.error(e);
			// System.exit ends the JVM, so the code below runs only with a parsed cmd.
			System.exit(1);
		}
		
		FileReader reader = new FileReader(new File(cmd.getOptionValue("i")));
		Instances insts = new Instances(reader);
		// Instances has read the whole ARFF by this point, so the reader can be closed.
		reader.close();

		FAS pc = new FAS(insts, new DefaultThreshold(insts.numInstances()));
		pc.computeNeighbors();
		CSPEdgeOrientation cspEdge = new CSPRandomizedGreedy(insts, pc, 0.5,3,true,true);
		PowerBayesNet bn = cspEdge.orientEdges();
		// The CPTs are fitted on the same instances that shaped the structure.
		bn.estimateCPTs(insts);
		FileUtils.writeStringToFile(new File(cmd.getOptionValue("o")), bn.graph());
		
	}
	
}
