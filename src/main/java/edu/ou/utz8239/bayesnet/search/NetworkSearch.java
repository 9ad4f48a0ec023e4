/*
 * Learns a Bayesian network from an ARFF file by bootstrap resampling and writes it out as BIF
 * XML. Keys drawn with replacement form the in-bag set, and keys never drawn form the out-of-bag
 * set. Both sets go, with the source's attribute classes, into a BayesianNetworkSearchProblem that
 * HillClimbingSearch solves. The resulting network is exported to the -o file.
 */
package edu.ou.utz8239.bayesnet.search;

import edu.ou.utz8239.bayesnet.BIFXMLParser;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.utils.SamplingUtils;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntProcedure;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

public class NetworkSearch
{
	private static Logger logger = Logger.getLogger(NetworkSearch.class);
	
	/**
	 * Built once in the static block and shared by main; -o names the output file and -f the ARFF
	 * input.
	 */
	public static Options opts = null;
	
	static
	{
		opts = new Options();
		opts.addOption("o", "outputFile", true, "Output file")
			.addOption("f", "arff", true, "Path to arff file");
	}
	
	public static void main(String[] args) throws Exception
	{
		CommandLine cmd = null;

        CommandLineParser parser = new PosixParser();
        try 
        {
            // On a parse failure the process exits with status 1, so cmd is non-null below.
            cmd = parser.parse(opts, args);
        } 
        catch (ParseException e) 
        {
            logger.error("Error parsing arguments");
            logger.error(e);
            System.exit(1);
        }
        
        BIFXMLParser exporter = new BIFXMLParser();
        // A missing -o or -f option gives a null path, and new File(null) throws
        // NullPointerException.
        File outputFile = new File(cmd.getOptionValue("o"));  
        final InstanceSource arffSource = new ARFFSource(new File(cmd.getOptionValue("f")));
        
        // sample with replacement
        final TIntArrayList inBag = new TIntArrayList(SamplingUtils.sampleWithReplacement(
        		arffSource.getProvidedKeys().toArray(),
        		arffSource.getProvidedKeys().size()));
        // Sorting is required because the binarySearch below is only valid on a sorted list;
        // duplicates from sampling stay and do not affect the lookup.
        inBag.sort();
        
        final TIntArrayList outOfBag = new TIntArrayList();
        // Collects every key that was never drawn; for keys {1,2,3,4} and a draw of [1,1,3,4],
        // out-of-bag is {2}.
        arffSource.getProvidedKeys().forEach(new TIntProcedure()
		{
			
			public boolean execute(int key)
			{
				if(inBag.binarySearch(key) < 0)
				{
					outOfBag.add(key);
				}
				return true;
			}
		});
        outOfBag.sort();
        logger.info("In bag =" + inBag.size());
        logger.info(inBag);
        logger.info("Out of bag =" + outOfBag.size());
        logger.info(outOfBag);
        
        BayesianNetworkSearchProblem bsp = new BayesianNetworkSearchProblem(arffSource.getProvidedClasses(), arffSource, inBag, outOfBag);
        double start = System.currentTimeMillis();
        // Timing wraps only the search, not data loading or export; the millisecond difference is
        // divided by 1000 to report seconds.
        BayesianNetwork finalNetwork = HillClimbingSearch.search(bsp).getNetwork();
        double end = System.currentTimeMillis();
        logger.info("Completed learning network in " + (end-start)/1000.0 + " seconds");
        // The writer is closed only after toXML returns normally.
        Writer writer = new FileWriter(outputFile);
        exporter.toXML(finalNetwork, writer);
        writer.close();
        
	}
	
}
