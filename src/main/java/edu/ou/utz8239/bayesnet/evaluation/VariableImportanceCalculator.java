package edu.ou.utz8239.bayesnet.evaluation;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.data.sources.ARFFSource;
import edu.ou.utz8239.bayesnet.data.sources.InstanceSource;
import edu.ou.utz8239.bayesnet.data.sources.KeyFilteringSource;
import edu.ou.utz8239.bayesnet.data.sources.MemoryBasedInstanceSource;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.TIntHashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.log4j.Logger;

/**
 * Calculates the importance score for a given variable in a set of ensemble
 * networks.
 */
public class VariableImportanceCalculator
{
    public Attribute getAttr() {
        return attr;
    }

    private static Logger logger = Logger.getLogger(VariableImportanceCalculator.class);
    /**
     * The name of the out of bag file next to each component.
     */
    private static final String OOB = "outOfBag.txt";

    /**
     * The different components for the ensemble.
     */
    private final Collection<File> components;

    /**
     * All training instances (the same ones used to train the different trees).
     */
    private final InstanceSource allTraining;

    private final Attribute attr;


    /**
     * Components are every file whose name starts with "network" and ends with "xml", searched
     * through all subdirectories of directory.
     */
    public VariableImportanceCalculator(File directory, int count, InstanceSource allTraining, Attribute attr)
    {
        components = FileUtils.listFiles(directory, FileFilterUtils.andFileFilter(
                FileFilterUtils.prefixFileFilter("network"),
                FileFilterUtils.suffixFileFilter("xml")), FileFilterUtils.trueFileFilter());
        this.allTraining = allTraining;
        this.attr = attr;
    }

    /**
     * Calculates the mean z-score for a given variable.
     * @param variable the variable
     * @param times the number of iterations
     * @return the mean z-score
     * @throws Exception unable to perform the calculation
     */
    public VariableImportance getImportanceScores(AttributeClass variable, int times) throws Exception
    {
        // Each call reshuffles, so the z-scores differ between iterations. With times of 0 the
        // mean and spread are NaN.
        DescriptiveStatistics scores = new DescriptiveStatistics();
        for (int i = 0; i < times; i++) {
            scores.addValue(getImportanceScore(variable).getZScore());
        }
        return new VariableImportance(variable, scores.getMean(), scores.getStandardDeviation());
    }

    /**
     * Calculates the importance score for a given variable given the set of
     * bayesnets.
     *
     * @param variable the variable to calculate importance over
     * @return the importance score
     */
    public VariableImportance getImportanceScore(AttributeClass variable) throws Exception
    {
        double averageAUCChange = 0.0;

        // One slot per component, filled in the order the component files are iterated.
        double change [] = new double[components.size()];
        int i = 0;
        /*
            For each component network, count the votes for the attribute on its
            out-of-bag set, then count them again after permuting the values of
            the variable, and record the drop in votes.
        */
        for (File component : components) {
            BayesianNetwork network = getNetwork(component);
            // Only instances whose keys appear in this component's out-of-bag list are scored.
            InstanceSource oob = new KeyFilteringSource(allTraining, getOutOfBag(component));
            double actualCast = getVotesCast(network, oob, attr);
            // The unpermuted count is taken first; the permuted copy is a separate in-memory
            // source, so oob itself is left unchanged.
            InstanceSource permuteOOB = permuteClass(oob, variable);
            double permuteCast = getVotesCast(network, permuteOOB, attr);
            // A positive change means scrambling the variable cost this network votes for attr.
            change[i++] = actualCast - permuteCast;
        }
        double rawScore = StatUtils.mean(change);
        double stdDev = new StandardDeviation().evaluate(change);
        double standardError = stdDev / Math.sqrt(change.length);
        // z = mean / (sd / sqrt(n)) with the n-1 standard deviation. For changes {4, 6}: mean 5,
        // sd 1.414, standard error 1.0, z 5.
        double zscore = rawScore / standardError;
        // NaN arises with no components or when every change is zero (0/0). A nonzero mean with
        // zero spread gives an infinite z, which is returned as is.
        if (Double.isNaN(zscore)) {
            return new VariableImportance(variable, Double.NaN, Double.NaN);
        }
        return new VariableImportance(variable, zscore, 0.0);
    }

    /**
     * Gets the number of votes a given network casts for a particular class.
     * @param network the network to query
     * @param source the source to query
     * @param attr the attribute to count votes for
     * @return the number of votes
     */
    private double getVotesCast(BayesianNetwork network, InstanceSource source, Attribute attr) throws Exception {
        // Counts out-of-bag instances whose most likely inferred value of attr's variable is attr
        // itself. The evidence is every provided class of the instance.
        double count = 0;
        for (int testKey : source.getProvidedKeys().toArray()) {
            ProbabilityDistribution predict = network.inferProbability(attr.getVariable(), Criteria.
                createFromAttributes(Attribute.getAttributes(source.getValues(testKey, source.getProvidedClasses()))));
            if (predict.getMostLikelyAttribute().equals(attr)) {
                count ++;
            }

        }
        return count;
    }

    /**
     * Permutes the value for the class you are interested in testing within a given data source,
     * then assigns that permuted class back to the data source in a new in-memory data source.
     *
     * @param source    the source to permute over
     * @param toPermute the class that should be permuted
     * @return the permuted data source
     * @throws Exception unable to generate permutation
     */
    private InstanceSource permuteClass(InstanceSource source, AttributeClass toPermute) throws Exception
    {
        // The permuted class is reduced to its most likely value and stored as an absolute
        // distribution. Every other class is copied unchanged.
        InstanceSource copy = new MemoryBasedInstanceSource();
        /*
        Find all attributes and permute them.
         */
        List<Attribute> bagOfAttributes = new ArrayList<Attribute>();
        for (int id : source.getProvidedKeys().toArray()) {
            bagOfAttributes.add(source.getValue(id, toPermute).getMostLikelyAttribute());
        }
        // Uses the default random source, so each call gives a different permutation.
        Collections.shuffle(bagOfAttributes);
        // This pass must visit the same keys as the first. Each key takes exactly one shuffled
        // value from the front of the bag.
        for (int id : source.getProvidedKeys().toArray()) {
            for (AttributeClass clazz : source.getProvidedClasses()) {
                if (clazz.equals(toPermute)) {
                    Attribute attr = bagOfAttributes.remove(0);
                    copy.setValue(id, clazz, ProbabilityDistribution.createAbsoluteDistribution(attr.getVariable(), attr.getValue()));
                } else {
                    copy.setValue(id, clazz, source.getValue(id, clazz));
                }
            }
        }
        return copy;

    }

    /**
     * Reads in a set of out of bag values for the provided component.
     *
     * @param component the component root
     * @return the set of out of bag values for this instance
     */
    private TIntHashSet getOutOfBag(File component) throws Exception
    {
        // The out-of-bag file sits in the network file's directory, so networks that share a
        // directory share one list.
        return new TIntHashSet(getIds(new File(component.getParent(), OOB)));
    }

    private int[] getIds(File idFile) throws IOException
    {
        List<Integer> ids = new ArrayList<Integer>();
        // Expects a bracketed, comma-separated list such as "[3, 17, 42]". Content that is only
        // "[]" leaves one blank token, and parseInt throws.
        String content = FileUtils.readFileToString(idFile).trim();
        // strip the enclosing brackets of the id list
        content = content.substring(1, content.length() - 1);
        for (String num : content.split(",")) {
            ids.add(Integer.parseInt(num.trim()));
        }
        int[] idsInt = new int[ids.size()];
        int i = 0;
        for (Integer id : ids) {
            idsInt[i++] = id;
        }
        return idsInt;
    }

    /**
     * Returns the bayesian network associated with the given component.
     *
     * @param component the component network file
     * @return the network
     * @throws Exception unable to load the matching model
     */
    private BayesianNetwork getNetwork(File component) throws Exception
    {
        return BayesianNetworkFactory.createBayesianNetwork(component);
    }

    public static void main(String[] args) throws Exception
    {
        InstanceSource allTraining = new ARFFSource(new File("path to training"));
        File webs = new File("path to web");
        // Scores every other class by how much it drives the votes for the "SIG" value of
        // PlainsFcst.
        AttributeClass target = AttributeClass.findAttributeClassByName(allTraining.getProvidedClasses(), "PlainsFcst");
        VariableImportanceCalculator calculator = new VariableImportanceCalculator(webs, 200, allTraining,
                new Attribute(target, target.getValueId("SIG")));
        List<VariableImportance> impts = new ArrayList<VariableImportance>();
        for (AttributeClass clazz : allTraining.getProvidedClasses()) {
            if (clazz.equals(target)) {
                continue;
            }
            impts.add(calculator.getImportanceScore(clazz));
        }
        // Highest z-score first. Double.compare ranks NaN above everything, so NaN entries lead
        // the reversed list.
        Collections.sort(impts, Collections.reverseOrder(new Comparator<VariableImportance>()
        {
            @Override
            public int compare(VariableImportance o1, VariableImportance o2)
            {
                return Double.compare(o1.getZScore(), o2.getZScore());
            }
        }));
        for (VariableImportance impt : impts) {
            System.out.println(impt);
        }
    }
}
