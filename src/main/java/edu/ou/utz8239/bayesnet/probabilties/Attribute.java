/*
 * Represents one variable taking one value, stored as a byte index into its class's value list.
 * Equality, hashing and ordering use the class and the value together. The hash is computed once
 * at construction, because both fields are final.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Attribute
							implements Comparable<Attribute> {

	private final byte value;
	
	private final AttributeClass attrClass;
	
	private final int hash;
	
	public Attribute(AttributeClass attributeClass, byte value) {
		this.value = value;
		this.attrClass = attributeClass;
		hash = generateHashCode();
	}
	
	public byte getValue() { return value; }	
	
	public AttributeClass getVariable() { return attrClass; }

	@Override
	public String toString() {
		return attrClass + "=" + attrClass.getValueString(value);
	}

	public int generateHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attrClass == null) ? 0 : attrClass.hashCode());
		result = prime * result + value;
		return result;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Attribute other = (Attribute) obj;
		if (attrClass == null) {
			if (other.attrClass != null)
				return false;
		} else if (!attrClass.equals(other.attrClass))
			return false;
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public int compareTo(Attribute o) {
		// Orders by class name first and then by value index, e.g. color=0 before color=2 before
		// size=0.
		int result = this.attrClass.compareTo(o.getVariable());

		if (result == 0) {
			return this.value < o.getValue() ? -1 : this.value == o.getValue() ? 0
					: 1;
		} else {
			return result;
		}
	}
			
	/**
	 * Turns a map of distributions into fixed evidence by keeping each distribution's most likely
	 * attribute; the keys serve only to look up the distributions.
	 */
	public static Set<Attribute> getAttributes(Map<AttributeClass,ProbabilityDistribution> dists) {		
		Set<Attribute> givens = new HashSet<Attribute>();
		
		for (AttributeClass givenClazz : dists.keySet()) {
			givens.add(dists.get(givenClazz).getMostLikelyAttribute());
		}
		
		return givens;		
	}
}
