/*
 * Holds an immutable, sorted set of attributes used as a table row key. Construction copies the
 * attributes into a TreeSet wrapped as unmodifiable, then caches the hash and the attribute count;
 * add and retainOnly build new instances instead of changing this one. The factories return the
 * shared EMPTY instance for null or empty input.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import gnu.trove.THashSet;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class Criteria implements Comparable<Criteria>, Iterable<Attribute>{
	public static final Criteria EMPTY = new Criteria(new THashSet<Attribute>(0));
	
	private Set<Attribute> attributes;
	private final int hash;
	private final int degree;
	
	/**
	 * Builds a criteria from the most likely attribute of each distribution.
	 */
	public static Criteria createFromDistributions(Set<ProbabilityDistribution> dists){
		if(dists == null || dists.isEmpty()){
			return EMPTY;
		}else{
			Set<Attribute> attrs = new TreeSet<Attribute>();
			
			for(ProbabilityDistribution dist: dists){
				attrs.add(dist.getMostLikelyAttribute());
			}
			
			return new Criteria(attrs);
		}
	}
	
	public static Criteria createFromAttributes(Set<Attribute> attrs){
		if(attrs == null || attrs.isEmpty()){
			return EMPTY;
		}else{
			return new Criteria(new THashSet<Attribute>(attrs));
		}
	}
	
	private Criteria(Set<Attribute> attrs){
		// The TreeSet copy fixes iteration order, which compareTo relies on, and the unmodifiable
		// wrapper keeps the cached hash valid.
		attributes = Collections.unmodifiableSet(new TreeSet<Attribute>(attrs));
		hash = generateHash();
		degree = attributes.size();
	}
	
	public Criteria add(Attribute attr){
		THashSet<Attribute> attrs = new THashSet<Attribute>(attributes);
		attrs.add(attr);
		return Criteria.createFromAttributes(attrs);
	}
	
	/**
	 * Keeps the attribute for each requested class that this criteria holds, skipping the others;
	 * if none match the result is EMPTY.
	 */
	public Criteria retainOnly(Set<AttributeClass> classes){
		THashSet<Attribute> retained = new THashSet<Attribute>();
		
		for(AttributeClass clazz: classes){
			Attribute attr = findAttribute(clazz);
			if(attr != null){
				retained.add(attr);
			}
		}
		
		return Criteria.createFromAttributes(retained);
	}
	
	/**
	 * Linear scan comparing each attribute's variable with clazz; returns null when no attribute
	 * belongs to it.
	 */
	public Attribute findAttribute(AttributeClass clazz){
		for(Iterator<Attribute> itr = attributes.iterator(); itr.hasNext();){
			Attribute attr = itr.next();
			if(attr.getVariable().equals(clazz)){
				return attr;
			}
		}
		
		return null;
	}
	
	public boolean containsAttributeClass(AttributeClass clazz){
		for(Iterator<Attribute> itr = attributes.iterator(); itr.hasNext();){
			Attribute attr = itr.next();
			if(attr.getVariable().equals(clazz)){
				return true;
			}
		}
		return false;
	}
	
	public int getDegree(){
		return degree;
	}
	
	public int generateHash(){
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attributes == null) ? 0 : attributes.hashCode());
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
		Criteria other = (Criteria) obj;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		return true;
	}
	
	@Override
	public String toString(){
		return attributes.toString();
	}

	@Override
	public int compareTo(Criteria o) {
		// Equal criteria return 0 before any walk, keeping compareTo consistent with equals.
		if(this == o || this.equals(o)){
			return 0;
		}
		
		int result = 0;
		// Walks both criteria in sorted order, attribute by attribute. When the classes differ,
		// the class names decide, and a criteria that runs out first orders first.
		Iterator<Attribute> others = o.attributes.iterator();
		for(Iterator<Attribute> itr = attributes.iterator(); itr.hasNext();){
			Attribute attr = itr.next();
			if(!others.hasNext()){
				return 1;
			}
			
			result = attr.compareTo(others.next());
			if(result != 0){
				return result;
			}
		}
		
		// If this criteria ran out while the other still has attributes, this one orders first.
		return others.hasNext() ? -1 : result;
	}

	@Override
	public Iterator<Attribute> iterator() {
		return attributes.iterator();
	}
}
