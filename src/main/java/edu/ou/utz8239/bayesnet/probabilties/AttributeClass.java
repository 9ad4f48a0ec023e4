/*
 * Describes a discrete variable as a name plus an ordered list of value strings, each addressed by
 * its byte index. Identity rests on the name alone: equals, hashCode and compareTo ignore the
 * values. Two classes with the same name but different value lists are therefore equal and sort
 * together.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import java.util.Arrays;
import java.util.Collection;

public class AttributeClass
						implements Comparable<AttributeClass> {
	
	public static final String ATTRIBUTE = "@Attribute";
	
	protected final String name;

	protected final String[] values;
	
	private final int hashcode;
	
	private final byte degree;

	public AttributeClass(String name, String... vs) {
		this.name = name;
		
		// The value count must fit in a byte, whose largest value is 127.
		if (vs.length > 127) {
			throw new IllegalArgumentException("Max number of values allowed is 127");
		}
		
		this.degree = (byte) vs.length;
		// Copies the array, so later changes to the caller's varargs array do not reach this
		// class.
		this.values = Arrays.copyOf(vs,degree);		
		hashcode = generateHashCode();
	}
		
	public byte getDegree() { return degree; }
	
	public String getName() { return name; }

	public String getValueString(byte i) { return values[i]; }
	
	/**
	 * Linear search that returns -1 when no value matches, so callers must check the result before
	 * using it as an index.
	 */
	public byte getValueId(String s) {
		for (byte i = 0; i < values.length; i++) {			
			if (s.equals(values[i])) { return i; }
		}
		
		return -1;
	}

	@Override
	public int compareTo(AttributeClass other) {
		return this.getName().compareTo(other.getName());
	}

	@Override
	public String toString() {
		return name;
	}

	public int generateHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AttributeClass other = (AttributeClass) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	public static AttributeClass findAttributeClassByName(Collection<AttributeClass> classes, 
														  String name) {
		
		// Returns the first class with a matching name, or null when none matches.
		for (AttributeClass clazz : classes) {
			if (clazz.getName().equals(name)) {
				return clazz;
			}
		}

		return null;
	}
	
	public String toAttributeString() {
		StringBuffer result = new StringBuffer(ATTRIBUTE);
		result.append(" " + this.getName() + " {");
		byte i = 0;
		for (i = 0; i < this.degree - 1; i++) {
			result.append(this.getValueString(i) + ",");
		}
		result.append(this.getValueString(i) + "}");		
		return result.toString();
	} 
}
