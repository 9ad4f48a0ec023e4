/*
 * Keeps instance values in memory as a two-level map from instance key to attribute class to
 * probability distribution. setValue is the only way data enters: it records the key and class in
 * the provided sets and stores the distribution, replacing any earlier one for the same pair.
 * getValue reads the distribution back or throws UnableToGetValueException.
 */
package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.exceptions.UnableToGetValueException;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.THashMap;
import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;

import org.apache.log4j.Logger;

/**
 * An instance source backed by memory
 * 
 * 
 */
public class MemoryBasedInstanceSource extends InstanceSource {

    private static Logger logger = Logger.getLogger(MemoryBasedInstanceSource.class);
    private final TIntObjectHashMap<THashMap<AttributeClass, ProbabilityDistribution>> store = new TIntObjectHashMap<THashMap<AttributeClass, ProbabilityDistribution>>();
    private final TIntHashSet keys = new TIntHashSet();
    /**
     * This is the union of classes set on any key, so a listed class may be missing for a given
     * key: after setValue(1, A) and setValue(2, B) the set is {A, B}, but getValue(1, B) throws.
     */
    private final THashSet<AttributeClass> classes = new THashSet<AttributeClass>();

    @Override
    public THashSet<AttributeClass> getProvidedClasses() {
	return classes;
    }

    @Override
    public TIntHashSet getProvidedKeys() {
	return keys;
    }

    @Override
    public ProbabilityDistribution getValue(int id, AttributeClass randVar) throws DataTableException {
	THashMap<AttributeClass, ProbabilityDistribution> userStore = store.get(id);
	if (userStore == null) {
	    throw new UnableToGetValueException(id + " is not in provided keys");
	}

	ProbabilityDistribution dist = userStore.get(randVar);
	if (dist == null) {
	    throw new UnableToGetValueException(randVar + " is not in provided vars");
	}
	return dist;
    }

    @Override
    public void setValue(int id, AttributeClass var, ProbabilityDistribution values) throws DataTableException {
	keys.add(id);
	classes.add(var);

	THashMap<AttributeClass, ProbabilityDistribution> userStore = store.get(id);
	if (userStore == null) {
	    userStore = new THashMap<AttributeClass, ProbabilityDistribution>();
	}

	userStore.put(var, values);

	store.put(id, userStore);
    }

    @Override
    public int getSize() {
	return keys.size();
    }

}
