/*
 * Scores a target attribute value by averaging, over a set of networks stored as XML files under a
 * directory, the probability each network infers for that value given some evidence. The
 * constructor fixes the set of network files once. Each score call re-reads every network from
 * disk, so memory holds only one network at a time. main builds one evidence set per test
 * instance, scores them all in a single pass over the networks, and writes a score/label line per
 * instance for curve plotting.
 */
package edu.ou.utz8239.bayesnet.web;

import edu.ou.utz8239.bayesnet.BIFXMLParser;
import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.log4j.Logger;

public class ARFFWebScorer implements WebScorer
{
	private static Logger logger = Logger.getLogger(ARFFWebScorer.class);
	
	public static Options opts = null;
	static {
		opts = new Options();
		opts.addOption("c","curveFile",true,"File to write curve to")
			.addOption("d","scratchDirectory",true,"Path to web scratch location");
		opts.addOption("n","number",true,"Number of networks to use in web");
		opts.addOption("t","testSet",true,"File containing test set");
		opts.addOption("l","classLabel",true,"Class we are trying to predict");
		opts.addOption("p","classValue",true,"Class value for label we are trying to predict as positive");
	}
	
	/**
	 * Maps each network file's parent directory name to the file; the keys are only used for
	 * logging and lookup.
	 */
	private Map<String,File> components;
	private File webDir;
	private BIFXMLParser parser;
	
	public ARFFWebScorer(File webDirectory, int numberOfNetworks)  throws Exception {
		webDir = webDirectory;
		parser = new BIFXMLParser();
		components = getWebFiles(numberOfNetworks);
	}

	
	/**
	 * Loads each network, takes P(attr value | criteria), and returns the mean; HashMap iteration
	 * order is arbitrary, which does not change the mean.
	 */
	public double score(Attribute attr, Criteria criteria) {
		
		double [] scores = new double[components.size()];
		int idx = 0;
		for(String name : components.keySet()) {
			logger.info("Reading " + name);
			BayesianNetwork network = null;
			InputStream is = null;
			try {
				is = FileUtils.openInputStream(components.get(name));
				network = parser.fromXML(is);
			}
			catch (Exception ex) {
				// Any read or parse failure aborts the whole score with an unchecked exception,
				// and the stream is still closed by the finally block.
				throw new RuntimeException("Unable to open network " + name);
			}
			finally {
				IOUtils.closeQuietly(is);
			}
			
			logger.info("Scoring " + name);
			scores[idx++] = network.inferProbability(attr.getVariable(),criteria).getProbability(attr.getValue());
			// Drops the reference so the previous network can be collected before the next one is
			// parsed.
			network = null;
		}
		
		return calculateScore(scores);
	}
	
	/**
	 * Reads each network only once and evaluates every criteria on it, filling
	 * scores[criteria][network]; each row is averaged at the end, so result i belongs to
	 * criterias.get(i).
	 */
	public double[] score(Attribute attr, List<Criteria> criterias) {
		double [][] scores = new double[criterias.size()][];
		for(int i = 0; i < criterias.size();i++) {
			scores[i] = new double[components.size()];
		}
		
		int networkIdx = 0;
		for(String name : components.keySet()) {
			logger.info("Reading " + name);
			BayesianNetwork network = null;
			InputStream is = null;
			try {
				is = FileUtils.openInputStream(components.get(name));
				network = parser.fromXML(is);
			}
			catch (Exception ex) {
				throw new RuntimeException("Unable to open network " + name,ex);
			}
			finally {
				IOUtils.closeQuietly(is);
			}
			
			logger.info("Scoring " + name);
			for(int i = 0; i < criterias.size(); i++) {
				double score = network.inferProbability(attr.getVariable(),criterias.get(i)).getProbability(attr.getValue());
				logger.info("On network " + networkIdx + " num " + i + " scored " + score);
				scores[i][networkIdx] = score;
			}
			networkIdx++;
		}
		
		double [] calculatedScores = new double[scores.length];
		for(int i = 0; i < scores.length;i++) {
			calculatedScores[i] = this.calculateScore(scores[i]);
		}
		
		return calculatedScores;
	}
	
	/**
	 * Plain arithmetic mean; an empty array gives 0/0, which is NaN.
	 */
	protected double calculateScore(double [] scores) {
		double sum = 0.0;
		for(double score : scores) {
			sum += score;
		}
		return sum/scores.length;
	}

	protected Map<String, File> getWebFiles(int num) throws Exception {
		HashMap<String,File> comps = new HashMap<String,File>();

		for (File f : getObjectFiles(webDir,num)) {
			// Files that share a parent directory get the same key, so only the last one put is
			// kept and the map can hold fewer than num entries.
			comps.put(new File(f.getParent()).getName(), f);
		}
		return comps;
	}
	
	private Collection<File> getObjectFiles(File scratch, int n) {
			return getN(getObjectFiles(scratch),n);
	}
	
	private Collection<File> getObjectFiles(File scratch) {

		// Recursively lists files whose names end in "xml" in all subdirectories of scratch.
		return FileUtils.listFiles(scratch,
				FileFilterUtils.suffixFileFilter("xml"), DirectoryFileFilter.DIRECTORY);
	}
	
	
	/**
	 * Returns the first n elements in the collection's iteration order; for 5 files and n=3 it
	 * returns the first three, and it throws if fewer than n exist.
	 */
	private <T> Collection<T> getN(Collection<T> original, int n) {
		if (original.size() < n) {
			throw new IllegalArgumentException("Only " + original.size() + " elements to start with");
		}
		
		Object[] array = original.toArray();
		ArrayList<T> smaller = new ArrayList<T>();
		
		for(int i = 0; i < n; i++) {
			smaller.add((T) array[i]);
		}
		return smaller;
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
        
    	InstanceSource source = new ARFFSource(new File(cmd.getOptionValue("t")));
    	
    	// The class is looked up by the -p value, and the positive value is taken from -l.
    	AttributeClass clazz = AttributeClass.findAttributeClassByName(source.getProvidedClasses(), cmd.getOptionValue("p"));
    	Attribute toPredict = new Attribute(clazz, clazz.getValueId(cmd.getOptionValue("l")));
    	
    	File scratchDir = new File(cmd.getOptionValue("d"));
    	logger.debug("Scratch dirctory is " + scratchDir);
    	
    	int numberOfNets = Integer.parseInt(cmd.getOptionValue("n"));
    	
    	ARFFWebScorer webScorer = new ARFFWebScorer(scratchDir,numberOfNets);
    	
    	BufferedWriter curveWriter = new BufferedWriter(new FileWriter(new File(cmd.getOptionValue("c"))));
    	
    	List<Criteria> criterias = new LinkedList<Criteria>();
    	
    	// keys is filled in the same order as criterias, so scores[x] lines up with keys[x].
    	int [] keys = new int[source.getProvidedKeys().size()];
    	int idx = 0;
    	for(int key : source.getProvidedKeys().toArray()) {
    		keys[idx++] = key;
    		// The evidence for each instance is built from its values for all provided classes.
    		Set<Attribute> givens = Attribute.getAttributes(source.getValues(key,source.getProvidedClasses()));
    		criterias.add(Criteria.createFromAttributes(givens));
    	}
    	try {
    		double [] scores = webScorer.score(toPredict,criterias);
    		for(int x = 0; x <  keys.length; x++) {
    			curveWriter.write(scores[x] + "\t");
    			// Each line holds the averaged score, a tab, and 1 if the instance's most likely
    			// value equals the positive value, else 0, for example "0.73\t1".
    			curveWriter.write(source.getValue(keys[x], toPredict.getVariable()).getMostLikelyAttribute().getValue() == toPredict.getValue() ? "1" : "0");
    			curveWriter.newLine();
    		}
    	} finally {
    		// Runs in finally, so lines already written are flushed even when scoring throws.
    		curveWriter.flush();
    		curveWriter.close();
    	}
    	
	}


}
