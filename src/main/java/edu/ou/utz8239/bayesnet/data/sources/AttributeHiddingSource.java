/*
 * Wraps another InstanceSource and blocks reads and writes of chosen attribute classes, while
 * passing keys, size and all other classes through to it. The allowed classes are a copy of the
 * backing source's classes, taken at construction, minus the hidden ones. Classes the backing
 * source gains later therefore stay blocked.
 */
package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.exceptions.UnableToGetValueException;
import edu.ou.utz8239.bayesnet.exceptions.UnableToSetValueException;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;

import java.util.Collection;

/**
 * A class that hide attributes from a backing source. This allows you to put
 * variables in place but not actually allow them to leak into the descendants
 * logic.
 * 
 * 
 */
public class AttributeHiddingSource extends InstanceSource {

    private final InstanceSource backingSource;
    private final THashSet<AttributeClass> classes;

    public AttributeHiddingSource(InstanceSource backing, AttributeClass... hiddens) {
	backingSource = backing;

	classes = new THashSet<AttributeClass>((Collection<AttributeClass>) backingSource.getProvidedClasses());

	for (AttributeClass hidden : hiddens) {
	    classes.remove(hidden);
	}
    }

    @Override
    public THashSet<AttributeClass> getProvidedClasses() {
	// The internal set is returned, so a caller that changes it changes which classes pass.
	return classes;
    }

    @Override
    public ProbabilityDistribution getValue(int key, AttributeClass randVar) throws DataTableException {
	// With backing classes {A, B, C} and B hidden, getValue(k, B) throws
	// UnableToGetValueException, while getValue(k, A) returns the backing value.
	if(!getProvidedClasses().contains(randVar)) {
	    throw new UnableToGetValueException(new IllegalArgumentException(randVar + "is blocked by " + this));
	}
	return backingSource.getValue(key, randVar);
    }

    @Override
    public void setValue(int key, AttributeClass var, ProbabilityDistribution values) throws DataTableException {
	if(!getProvidedClasses().contains(var)) {
	    throw new UnableToSetValueException(new IllegalArgumentException(var + "is blocked by " + this));	    
	}
	backingSource.setValue(key, var, values);
    }

    @Override
    public TIntHashSet getProvidedKeys() {
	return backingSource.getProvidedKeys();
    }

    @Override
    public int getSize() {
	return backingSource.getSize();
    }
}
