/*
 * Restricts another InstanceSource to a given set of keys: reads and writes for any other key
 * throw, and allowed keys go to the backing source unchanged. Classes are a copy of the backing
 * source's classes taken at construction, and the size is the number of allowed keys.
 */
package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;

import java.util.Collection;

/**
 * Class that filters out only the given keys
 * 
 * 
 */
public class KeyFilteringSource extends InstanceSource {

    private final InstanceSource backing;
    private final TIntHashSet allowedIds;
    private final THashSet<AttributeClass> allowedAttrs;

    public KeyFilteringSource(InstanceSource backing, TIntHashSet allowedIds) {
	this.backing = backing;
	// The field holds the set object passed in, so later changes to the caller's set change which
	// keys pass and what getSize reports.
	this.allowedIds = allowedIds;

	allowedIds = new TIntHashSet(allowedIds);
	allowedAttrs = new THashSet<AttributeClass>((Collection<AttributeClass>) backing.getProvidedClasses());
    }

    @Override
    public THashSet<AttributeClass> getProvidedClasses() {
	return allowedAttrs;
    }

    @Override
    public TIntHashSet getProvidedKeys() {
	return allowedIds;
    }

    @Override
    public int getSize() {
	return allowedIds.size();
    }

    @Override
    public ProbabilityDistribution getValue(int id, AttributeClass randVar) throws DataTableException {
	// This exception is unchecked rather than a DataTableException; MultiInstanceSource still
	// skips it because it catches Exception.
	if (!allowedIds.contains(id)) {
	    throw new IllegalArgumentException(id + " not in allowed set of keys");
	}

	return backing.getValue(id, randVar);
    }

    @Override
    public void setValue(int id, AttributeClass var, ProbabilityDistribution values) throws DataTableException {
	if (!allowedIds.contains(id)) {
	    throw new IllegalArgumentException(id + " not in allowed set of keys");
	}

	backing.setValue(id, var, values);
    }
}
