/*
 * Holds one variable's importance result: the attribute class, its z-score and a standard
 * deviation, all final and fixed at construction, with plain getters and no validation of the
 * numbers.
 */
package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

public class VariableImportance
{
    private final AttributeClass clazz;
    private final double zscore;
    private final double std;

    public VariableImportance(AttributeClass clazz, double zscore, double stdDev)
    {
        this.clazz = clazz;
        this.zscore = zscore;
        this.std = stdDev;
    }

    public AttributeClass getClazz()
    {
        return clazz;
    }

    public double getStd()
    {
        return std;
    }

    /**
     * Gets the Z Score associated with this variable importance.
     * @return the z score
     */
    public double getZScore()
    {
        return zscore;
    }

    @Override
    public String toString()
    {
        // Prints as "class: zscore std", using the class's own toString; a NaN score prints as
        // NaN.
        return clazz+": "+zscore+" "+std;
    }
}
