/*
 * Test helper that runs a job to its end inside its constructor, so a test can inspect the output
 * files and messages as soon as the object exists.
 */
package net.fenlanix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fenlanix.common.ConversionJobfactory;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.common.UpdateMessages;
import net.fenlanix.io.IOUnit;
import net.fenlanix.util.FileStreamProvider;

/**
 * Runs a file's job as the programs do: the job from ConversionJobfactory, a FileStreamProvider on
 * an output folder, transformDocument, then hasNext and writeNextContent until the end.
 */
public class JobRun {
	public final List<String> messages = new ArrayList<String>();

	public final File out;

	public JobRun(File input, File out, boolean preview) throws Exception {
		this(ConversionJobfactory.getTransformer(input), new FileInputStream(input), out, preview);
	}

	public JobRun(IConversionJob job, InputStream in, File out, boolean preview) throws Exception {
		this.out = out;
		// Each message's key is recorded in order. The observer is added before transformDocument,
		// so the first messages are recorded too.
		job.addObserver((o, m) -> messages.add(((UpdateMessages) m).getKey()));
		IOUnit unit = new IOUnit(in);
		FileStreamProvider provider = new FileStreamProvider();
		provider.setBaseDir(out.getPath());
		unit.setStreamProvider(provider);
		IContentIterator iter = job.transformDocument(unit, 72f, preview);
		// Each writeNextContent writes one piece of output through the provider under out.
		while (iter.hasNext()) {
			iter.writeNextContent();
		}
		iter.releaseData();
	}

	/**
	 * Reads an output file as UTF-8 text.
	 */
	public String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(out, name).toPath()), StandardCharsets.UTF_8);
	}
}
