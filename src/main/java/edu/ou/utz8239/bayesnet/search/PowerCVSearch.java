/*
 * Reads an ARFF file into Weka Instances and learns a network with a structure constrained by a
 * skeleton. PowerCV computes the skeleton as a boolean adjacency matrix, and TabuHillClimb
 * searches only within it. CPTs are then estimated on the same data, and the graph string is
 * written to the -o file.
 */
package edu.ou.utz8239.bayesnet.search;

import java.io.File;
import java.io.FileReader;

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
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import weka.core.Instances;

public class PowerCVSearch {
	
	/**
	 * Declares -i, -o and -r; main reads only -i and -o.
	 */
	public static Options opts = null;
	
	static {
		opts = new Options();
		opts.addOption("i","input",true,"Arff input")
			.addOption("o","output",true,"File to write output to")
			.addOption("r","restarts",true,"Number of Restarts");
	}
	
	private static Logger logger = Logger.getLogger(PowerCVSearch.class);
	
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
		
        FileReader reader = new FileReader(new File(cmd.getOptionValue("i")));
        Instances insts = new Instances(reader);
        // Instances reads the whole file in its constructor, so the reader can be closed right
        // away.
        reader.close();
		// This network serves as the starting state that the constrained search problem wraps.
		PowerBayesNet bn = new PowerBayesNet(insts);
		
		PowerCV pcCV = new PowerCV(insts,null);
		pcCV.computeNeighbors();
		// Neighbours must be computed before the skeleton is read.
		boolean [][] skeleton = pcCV.getSkeleton();
		BNConstrainedSearchProblem problem = new BNConstrainedSearchProblem(bn,skeleton);
		// The search returns a generic state, so it is cast back to BNSearchState to recover the
		// learned network.
		bn = ((BNSearchState) TabuHillClimb.search(problem)).getBayesNet();
		// Parameters are fitted only after the structure is final, using the full data set.
		bn.estimateCPTs(insts);

		FileUtils.writeStringToFile(new File(cmd.getOptionValue("o")),bn.graph());
		
	}
	
}
