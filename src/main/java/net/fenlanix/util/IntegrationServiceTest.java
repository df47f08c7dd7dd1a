/*
 * Watches the test directory and converts each file added to it, printing how long each conversion
 * took. main calls doStart, which registers a listener and starts the watcher. The listener's
 * onAdd copies each added file into a folder of its own under out, chooses a conversion job for
 * that copy, and hands the job to testIntegration. testIntegration runs the job and writes all of
 * its content.
 */
package net.fenlanix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.fenlanix.common.ConversionJobfactory;
import net.fenlanix.common.IContentIterator;
import net.fenlanix.common.IConversionJob;
import net.fenlanix.directorywatcher.DirectoryWatcher;
import net.fenlanix.directorywatcher.IResourceListener;
import net.fenlanix.io.IOUnit;

public class IntegrationServiceTest {
	private static  String defPath = "test"; 
	public static void main(String[] args) {
		IntegrationServiceTest test = new IntegrationServiceTest();
		test.doStart(); 
	}
	
	/**
	 * Prints a message and returns when no job fits. Otherwise it attaches a
	 * TransformationObserver, converts at preview resolution 200 with a preview image, writes each
	 * content item until the iterator is exhausted, then releases its data. Exceptions are
	 * printed, not rethrown.
	 */
	public static void testIntegration(IOUnit unit,IConversionJob transformer) {
		try {
			if (transformer == null) {
				System.out.println("Can't adapt document: "
						+ unit.getInFileStream());
				return;
			}
			System.out.print("transformDocument(" + unit.getInFileStream()
					+ "): ");

			long start = System.currentTimeMillis();
			TransformationObserver o = new TransformationObserver();
			transformer.addObserver(o);
			IContentIterator iter = transformer.transformDocument(unit, 200f, true);
			while (iter.hasNext()) {
				iter.writeNextContent();
			}
			iter.releaseData();
			System.out.println((System.currentTimeMillis() - start) + "ms");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	private void doStart() { 
		
		final DirectoryWatcher watcher = new DirectoryWatcher(defPath,
				1);
		watcher.addListener(new IResourceListener() {

			public void onStop(Object resource) {
			}

			public void onStart(Object resource) {
			}

			public void onDelete(Object resource) {
			}

			// Resources that are not Files, and directories, are ignored.
			public void onAdd(Object resource) {

				if (!(resource instanceof File))
					return;
				File f = (File) resource;
				if (f.isDirectory())
					return;
				long startTime =System.currentTimeMillis();
				String name = f.getName(); 
				String parent = f.getParent();
				// Each file's copy and output go to a folder of their own under out.
				String path =  parent+ "/out/" + name ; 
				// For test/a.xls this makes test/out/a.xls/ and copies the file there as
				// test/out/a.xls/a.xls.
				new File(path).mkdirs();
				File f2 = new File(path, f.getName());
				try {
					f2.createNewFile();
					Utils.copy(new FileInputStream(f), new FileOutputStream(f2));
				} catch (IOException e2) {
					e2.printStackTrace(); 
				} 
				// The job is chosen from the copy, so conversion reads the copy and not the
				// watched file.
				IConversionJob transformer = ConversionJobfactory.getTransformer(f2);
				FileInputStream stream  = null;
				try {
					stream = new FileInputStream(f2.getAbsolutePath());
				} catch (FileNotFoundException e) { 
					e.printStackTrace(); 
				}
				IOUnit unit = new IOUnit (stream);
				FileStreamProvider provider = new FileStreamProvider();
				// Output streams are created under the same per-file folder as the copy.
				provider.setBaseDir(path);
				unit.setStreamProvider(provider);
				testIntegration(unit ,transformer);
				long endTime =  System.currentTimeMillis(); 
				// The time counted includes the copy as well as the conversion.
				System.out.println("processing took " + (endTime - startTime) + "" );
			}

			public void onChange(Object resource) {
			} 
		});
		watcher.start();

	}

	
}
