package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Loads ARFF files into memory to allow an instance source to come from storage
 * 
 * 
 */
public class ARFFSource extends MemoryBasedInstanceSource {

    private String name;

    /**
     * Load an ARFF file and create an instance source from it
     * 
     * @param arffFile An ARFF file to load
     * @throws Exception In the event that the file cannot be found, IO errors occur, or invalid data is in the ARFF
     */
    public ARFFSource(File arffFile) throws Exception {
	InputStream in = FileUtils.openInputStream(arffFile);
	BufferedReader reader = new BufferedReader(new InputStreamReader(in));

	try {
	    pullDataIntoMemory(reader);
	} finally {
	    reader.close();
	}
    }

    @SuppressWarnings("unchecked")
    private void pullDataIntoMemory(BufferedReader reader) throws Exception {
	String line = "";
	List<AttributeClass> variables = new ArrayList<AttributeClass>();

	while (reader.ready()) {
	    line = reader.readLine();
	    if (line.startsWith("%") || line.trim().isEmpty()) {
		continue;
	    } else {
		String[] parts = line.split(" ");
		if (parts[0].equalsIgnoreCase("@RELATION")) {
		    name = parts[1];
		} else if (parts[0].equalsIgnoreCase("@ATTRIBUTE")) {
		    variables.add(addAttribute(parts));
		} else if (parts[0].equalsIgnoreCase("@data")) {
		    addData(reader, variables);
		}
	    }
	}
    }

    private void addData(BufferedReader reader, List<AttributeClass> variables) throws Exception {
	String line = "";
	int count = 1;
	while (reader.ready()) {
	    line = reader.readLine();
	    if (line.trim().isEmpty())
		continue;
	    String[] parts = line.split(",");
	    for (int i = 0; i < parts.length; i++) {
		AttributeClass var = variables.get(i);
		super.setValue(count, var, ProbabilityDistribution.createAbsoluteDistribution(var, var.getValueId(parts[i])));
	    }
	    count++;
	}
    }

    public String getName() {
	return name;
    }

    private AttributeClass addAttribute(String[] parts) {
	String name = parts[1];
	String classes = parts[2];
	// A value list written with spaces, {a, b, c}, spans the parts after the name.
	for (int i = 3; i < parts.length; i++) {
	    classes += parts[i];
	}
	// Strips the surrounding braces, so {a,b,c} becomes a,b,c.
	classes = classes.substring(1, classes.length() - 1);

	return new AttributeClass(name, classes.split(","));
    }

    /**
     * The source is read-only once loaded; writes from outside are refused.
     */
    @Override
    public void setValue(int id, AttributeClass var, ProbabilityDistribution values) throws DataTableException {
	throw new UnsupportedOperationException("Cannot set value in instance source");
    }
}
