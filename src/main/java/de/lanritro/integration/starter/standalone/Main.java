/*
 * Runs one workflow standalone. The GNU getopt long options --user, --input, --output, --id and
 * --wrf fill a ConfigurationBean, and WorkflowExecutor runs it. The end result is saved to the
 * output file only when a non-blank name was given and a document came back. Any exception, such
 * as a non-numeric --id, is printed and ends the run.
 */
package de.lanritro.integration.starter.standalone;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentSaver;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.FileOutputStream;

public class Main {

	public Main() {
	}

	public static void main(String[] args) {
		try {
			LongOpt[] longopts = new LongOpt[5];
			StringBuffer sb = new StringBuffer();
			longopts[0] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, sb, 'u');
			longopts[1] = new LongOpt("input", LongOpt.REQUIRED_ARGUMENT, sb, 'i');
			longopts[2] = new LongOpt("output", LongOpt.REQUIRED_ARGUMENT, sb, 'o');
			longopts[3] = new LongOpt("id", LongOpt.REQUIRED_ARGUMENT, sb, 'd');
			longopts[4] = new LongOpt("wrf", LongOpt.REQUIRED_ARGUMENT, sb, 'w');

			Getopt g = new Getopt("de.lanritro.integration.util.workflowstarter.Main", args, "uiodw",
					longopts);
			g.setOpterr(true);
			int c;
			ConfigurationBean config = new ConfigurationBean();
			while ((c = g.getopt()) != -1)
				switch (c) {
				// getLongind() is the index into longopts, so index 1 (--input) stores the given
				// text itself as content, not a file name.
				case 0:
					// long options report 0; getLongind() tells which one matched
					if (g.getLongind() == 0)
						config.setUserId(g.getOptarg());
					else if (g.getLongind() == 1)
						config.setContent(g.getOptarg());
					else if (g.getLongind() == 2)
						config.setOutputFile(g.getOptarg());
					else if (g.getLongind() == 3)
						config.setWrfId(Integer.parseInt(g.getOptarg()));
					else if (g.getLongind() == 4)
						config.setWrfName(g.getOptarg());

				default:
					break;
				}
			X4Document doc = WorkflowExecutor.execute(config);
			if(config.getOutputFile()!=null&&config.getOutputFile().trim().length()>0&&doc!=null){
				X4DocumentSaver.save(doc, new FileOutputStream(config.getOutputFile()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
