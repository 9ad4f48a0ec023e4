/*
 * Presents several InstanceSource objects as one and tries them in the order given. Keys, size and
 * classes are unions computed once in the constructor, so keys or classes that the sources gain
 * later are not reflected.
 */
package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.exceptions.UnableToGetValueException;
import edu.ou.utz8239.bayesnet.exceptions.UnableToSetValueException;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;

import org.apache.log4j.Logger;

/**
 * Class that wraps multiple {@link InstanceSource} objects. This allows the
 * user to combine schemes for more effective analysis all in one place
 * 
 * 
 */
public class MultiInstanceSource extends InstanceSource {

    private static Logger logger = Logger.getLogger(MultiInstanceSource.class);
    private final InstanceSource[] sources;
    private final TIntHashSet keys;
    private final THashSet<AttributeClass> classes;
    private final int size;

    public MultiInstanceSource(InstanceSource... sources) {
	this.sources = sources;
	keys = new TIntHashSet();
	for (InstanceSource source : sources) {
	    keys.addAll(source.getProvidedKeys().toArray());
	}

	// A key held by several sources counts once: keys {1, 2} and {2, 3} give a size of 3.
	size = keys.size();

	classes = new THashSet<AttributeClass>();
	for (InstanceSource source : sources) {
	    classes.addAll(source.getProvidedClasses());
	}
    }

    @Override
    public ProbabilityDistribution getValue(int id, AttributeClass randVar) throws DataTableException {
	// The first source that returns a non-null value wins; a source that throws is logged at warn
	// level and the next one is tried.
	for (InstanceSource source : sources) {
	    try {
		ProbabilityDistribution result = source.getValue(id, randVar);
		if (result != null) {
		    return result;
		}
	    } catch (Exception ex) {
		logger.warn(ex);
	    }
	}

	throw new UnableToGetValueException("Unable to get value in any source");
    }

    @Override
    public void setValue(int id, AttributeClass var, ProbabilityDistribution values) throws DataTableException {
	// A write goes only to the first source that does not throw, for example past an
	// AttributeHiddingSource that blocks the class; a MemoryBasedInstanceSource never rejects a
	// write, so one placed first takes all writes.
	for (InstanceSource source : sources) {
	    try {
		source.setValue(id, var, values);
		return;
	    } catch (Exception ex) {
		logger.warn(ex);
	    }
	}
	
	throw new UnableToSetValueException("Unable to set value in any source");
    }

    @Override
    public THashSet<AttributeClass> getProvidedClasses() {
	return classes;
    }

    @Override
    public TIntHashSet getProvidedKeys() {
	return keys;
    }

    @Override
    public int getSize() {
	return size;
    }

}
