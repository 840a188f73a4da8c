/*
 * Reads a classpath resource as text, replaces each ${name} placeholder with its value from the
 * map, and returns the result as a new in-memory stream.
 */
package ru.mirono.spg.common.spring;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;

public class SubstitutableClassPathResource extends ClassPathResource {

	public SubstitutableClassPathResource(String path) {
		super(path);
	}

	public InputStream getSubstitutedInputStream(Map<String, String> params) {

		try {
			String resource;
			try (InputStream in = getInputStream()) {
				resource = IOUtils.toString(in);
			}

			for (String param : params.keySet()) {
				// A name that does not occur leaves the text unchanged. A null value makes replace
				// throw, and that is rethrown unchecked.
				resource = resource.replace("${" + param + "}", params.get(param));
			}

			return IOUtils.toInputStream(resource);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

}
