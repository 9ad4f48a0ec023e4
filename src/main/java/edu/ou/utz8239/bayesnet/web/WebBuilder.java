/*
 * Writes one component of a web of networks to disk. buildComponent creates a folder named after
 * the component and draws a bootstrap split of the source's ids. It then joins the required
 * classes with a random sample of the other classes and writes the two bag files. Finally it asks
 * the builder for the network text and saves it as name.xml in that folder.
 */
package edu.ou.utz8239.bayesnet.web;

import edu.ou.utz8239.bayesnet.BayesianNetworkBuilder;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.utils.SamplingUtils;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntProcedure;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class WebBuilder {

	private final File webLocation;
	private final BayesianNetworkBuilder builder;
	private final InstanceSource instSource;
	private final Attribute label;
	
	public WebBuilder(File webLocation, InstanceSource source, BayesianNetworkBuilder builder, Attribute label) {
		this.webLocation = webLocation;
		this.builder = builder;
		this.instSource = source;
		this.label = label;
	}
	
	public void buildComponent(String name, Set<AttributeClass> requiredClasses, int additionalClasses) throws IOException {
		File componentFolder = new File(webLocation, name);
		// An existing folder is reused, and files written below replace any of the same name.
		componentFolder.mkdirs();
		
		Bagging bags = new Bagging(instSource.getProvidedKeys());
		
		Set<AttributeClass> allClasses = new HashSet<AttributeClass>(instSource.getProvidedClasses());
		// Required classes are removed first so that the sample cannot repeat them. For example, 1
		// required class out of 10 leaves 9 to draw from.
		allClasses.removeAll(requiredClasses);
		
		Set<AttributeClass> classes = new HashSet<AttributeClass>();
		classes.addAll(requiredClasses);
		classes.addAll(SamplingUtils.sampleWithoutReplacement(allClasses, additionalClasses));
		
		// The bag files are written before learning, so they exist even if build throws.
		writeBagging(componentFolder, bags);
		String network = builder.build(name, bags.inBag.toNativeArray(), bags.outOfBag.toNativeArray(), classes);

		FileUtils.writeStringToFile(new File(componentFolder, name + ".xml"), network);
	}
	
	private void writeBagging(File location, Bagging bags) throws IOException {
		File inBag = new File(location, "inBag.txt");
		FileUtils.writeLines(inBag, Arrays.asList(bags.getInBag()));
		File outOfBag = new File(location, "outOfBag.txt");
		FileUtils.writeLines(outOfBag, Arrays.asList(bags.getOutOfBag()));
	}
	
	/**
	 * Bootstrap split. inBag holds as many draws with replacement as there are ids, sorted.
	 * outOfBag holds the ids drawn zero times.
	 */
	private class Bagging {
		private TIntArrayList inBag;
		private TIntArrayList outOfBag;
		
		public Bagging(final TIntHashSet allIds) {
			inBag = new TIntArrayList(allIds.size());
			// Half the id count is only an initial capacity.
			outOfBag = new TIntArrayList(allIds.size() / 2);
			
			inBag.add(SamplingUtils.sampleWithReplacement(allIds.toArray(), allIds.size()));
			// binarySearch below needs sorted data; repeated ids stay in the list.
			inBag.sort();
			
			// ids never drawn into the bootstrap sample form the out-of-bag set
			allIds.forEach(new TIntProcedure() {
				@Override
				public boolean execute(int value) {
					int idx = inBag.binarySearch(value);
					if (idx < 0) {
						outOfBag.add(value);
					}
					// Returning true makes forEach visit every id.
					return true;
				}
			});
		}
		
		public TIntArrayList getInBag() {
			return inBag;
		}
		
		public TIntArrayList getOutOfBag() {
			return outOfBag;
		}
		
	}
	
}
