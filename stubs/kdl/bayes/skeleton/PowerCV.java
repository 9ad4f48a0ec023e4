/*
 * Stand-in for kdl's PowerBayes library (kdl.bayes), which no registry serves: only the members
 * this project calls, doing their work through weka 3.6 and commons-math 2.2.
 */
package kdl.bayes.skeleton;

import kdl.bayes.skeleton.util.DefaultThreshold;

import weka.core.Instances;

/**
 * The same skeleton search as FAS; without a threshold, the default one for the data's size.
 */
public class PowerCV extends FAS {

	public PowerCV(Instances instances, DefaultThreshold threshold) {
		super(instances, threshold == null ? new DefaultThreshold(instances.numInstances()) : threshold);
	}
}
