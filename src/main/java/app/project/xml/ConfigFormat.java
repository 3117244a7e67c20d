/*
 * Abstract configuration file format: a JSON or XML implementation supplies file names, a
 * signature, readers and writers.
 */
package app.project.xml;

import java.io.InputStream;
import java.io.Writer;

import com.jalrerio.knxview.config.AppConfig;
import com.jalrerio.knxview.config.util.WriterContext;
import core.FeatureFlags;
import core.Project;

public abstract class ConfigFormat {

	static final boolean encodedFiles = FeatureFlags.encodedFiles;

	public static ConfigFormat getInstance() {
		return instance;
	}

	public abstract String fileName(int id);

	public abstract byte[] signature();

	public abstract ConfigReader createReader(InputStream in, Project project);

	public abstract ConfigWriter createWriter(Writer out, WriterContext ctx);

	/**
	 * Picked from a static flag when the class initializes, so later changes to that flag do not
	 * affect getInstance.
	 */
	private static ConfigFormat instance = AppConfig.useJsonFormat
			? new JsonConfigFormat()
					: new XmlConfigFormat();

}
