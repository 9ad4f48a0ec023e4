/*
 * Writes randomly sampled instances of a Bayesian network as text in the ARFF layout that
 * ARFFSource parses. The output is a @RELATION line with the network name, then one @ATTRIBUTE
 * line per variable with its values in braces, then @data and one comma-separated row per
 * instance. An InstanceGenerator built from the network supplies both the attribute order and the
 * rows, so header columns and row values line up. main reads -i, -n and -o with commons-cli, loads
 * the network from the -i file and writes to the -o file or to standard output.
 */
package edu.ou.utz8239.bayesnet.data;

import edu.ou.utz8239.bayesnet.BayesianNetwork;
import edu.ou.utz8239.bayesnet.BayesianNetworkFactory;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

@SuppressWarnings("static-access")
public class DataSetGenerator {

    private static Logger logger = Logger.getLogger(DataSetGenerator.class);
    public static Options opts = null;
    static {
	opts = new Options();
	opts.addOption("i", "inputFile", true, "Network to use as input").addOption("n", "number", true, "Number of instances to generate");
	opts.addOption("o", "outputFile", true, "Output location");
    }

    static public final String DATA = "@data";
    static public final String RELATION = "@RELATION";
    static public final String ATTRIBUTE = "@ATTRIBUTE";

    private final BayesianNetwork network;
    private final InstanceGenerator instanceGenerator;

    public DataSetGenerator(BayesianNetwork net) {
	network = net;
	instanceGenerator = new InstanceGenerator(network);
    }

    /**
     * An IOException stops writing at that point and is only logged, so the caller gets no error
     * and may be left with partial output.
     */
    public void generateData(long points, Writer writer) {
	try {
	    writeHeaderInfo(writer);

	    writer.write(DATA + "\n");
	    for (int i = 0; i < points; i++) {

		// Row values come in the same order as the header attributes, because both follow
		// getGeneratableVars.
		writer.write(getInstanceString(instanceGenerator.generateInstance()) + "\n");
	    }

	} catch (IOException e) {
	    logger.error(e);
	}
    }

    private void writeHeaderInfo(Writer writer) throws IOException {
	writer.write(RELATION + " \"" + network.getName() + "\"");
	writer.write("\n\n");
	for (AttributeClass var : instanceGenerator.getGeneratableVars()) {
	    writer.write(ATTRIBUTE + " " + var.getName() + " " + getClasses(var) + "\n");
	}
	writer.write("\n");
    }

    private String getInstanceString(List<Attribute> atrs) {
	StringBuffer result = new StringBuffer();
	int i = 0;
	// Appends a comma after every attribute but the last; the list must hold at least one
	// attribute, since the last one is read with get(i) after the loop.
	for (i = 0; i < atrs.size() - 1; i++) {
	    Attribute attr = atrs.get(i);
	    result.append(attr.getVariable().getValueString(attr.getValue()) + ",");
	}

	Attribute attr = atrs.get(i);
	result.append(attr.getVariable().getValueString(attr.getValue()));

	return result.toString();
    }

    private String getClasses(AttributeClass var) {
	StringBuffer result = new StringBuffer("{");
	int i = 0;
	// Value indices 0 to degree-1 are cast to byte; a variable of degree 3 with values a, b, c
	// yields {a,b,c}.
	for (i = 0; i < var.getDegree() - 1; i++) {
	    result.append(var.getValueString((byte) i) + ",");
	}
	result.append(var.getValueString((byte) i) + "}");

	return result.toString();
    }

    public static void main(String[] args) throws Exception {
	CommandLine cmd = null;
	CommandLineParser parser = new PosixParser();
	try {
	    cmd = parser.parse(opts, args);
	} catch (ParseException e) {
	    logger.error("Error parsing arguments");
	    logger.error(e);
	    System.exit(1);
	}

	BayesianNetwork network = BayesianNetworkFactory.createBayesianNetwork(new File(cmd.getOptionValue("i")));
	DataSetGenerator dsg = new DataSetGenerator(network);

	BufferedWriter writer;
	try {
	    if (cmd.hasOption("o")) {
		writer = new BufferedWriter(new FileWriter(new File(cmd.getOptionValue("o"))));
	    } else {
		writer = new BufferedWriter(new OutputStreamWriter(System.out));
	    }

	} catch (IOException e) {
	    logger.error(e);
	    return;
	}
	// The count from -n is parsed as a long; the writer is flushed and closed afterwards even when
	// generateData only logged an error.
	dsg.generateData(Long.parseLong(cmd.getOptionValue("n")), writer);
	writer.flush();
	writer.close();
    }
}
