/*
 * Checks the annotation processor end to end. Each test writes model sources into a temporary
 * folder and compiles them with the system compiler, which runs the processor. It then loads the
 * output through a class loader over the output folder and reads the generated static constants by
 * reflection. Generated classes sit in the GENERATED package, named Q plus the model name, with
 * nested classes for exposed fields of annotated types.
 */
package com.ixvirex.openplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvirex.openplatform.core.DroiExpose;
import com.ixvirex.openplatform.core.DroiQueryAnnotation;
import com.ixvirex.openplatform.core.DroiReference;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationProcessorTest {

	/**
	 * Prefixed to every source so the annotations resolve without each snippet importing them.
	 */
	private static final String IMPORTS = "import com.ixvirex.openplatform.core.*;\n";

	private static final String GENERATED = "com.ixvirex.openplatform.core.generated.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void generatesOneConstantPerExposedField() throws Exception {
		ClassLoader loader = compile("User", "@DroiQueryAnnotation public class User {"
				+ " @DroiExpose String name; @DroiReference User friend; int age; }");
		// Only name carries DroiExpose, so neither the reference friend nor the plain age yields a
		// constant.
		Field[] fields = loader.loadClass(GENERATED + "QUser").getDeclaredFields();
		assertEquals(1, fields.length);
		// get(null) reads a static field, and its value is the field's own name.
		assertEquals("name", fields[0].get(null));
	}

	@Test
	public void nestsAnnotatedFieldTypesWithDottedPaths() throws Exception {
		// The outer class comes first, before the classes it holds.
		ClassLoader loader = compile(
				"User", "@DroiQueryAnnotation public class User {"
						+ " @DroiExpose Address address; @DroiReference Address old; }",
				"Address", "@DroiQueryAnnotation public class Address {"
						+ " @DroiExpose String city; @DroiExpose Geo geo; }",
				"Geo", "@DroiQueryAnnotation public class Geo { @DroiExpose String lat; @DroiExpose Address near; }");
		// Nested class names join the field path with $, while the constant's value joins it with
		// dots.
		assertEquals("address.city", loader.loadClass(GENERATED + "QUser$address").getField("city").get(null));
		assertEquals("address.geo.lat", loader.loadClass(GENERATED + "QUser$address$geo").getField("lat").get(null));
		// A type already on the path is not nested again.
		assertEquals("address.geo.near", loader.loadClass(GENERATED + "QUser$address$geo").getField("near").get(null));

		// The annotations are kept for reflection on the compiled model classes.
		Class<?> user = loader.loadClass("User");
		assertTrue(user.isAnnotationPresent(DroiQueryAnnotation.class));
		assertNotNull(user.getDeclaredField("address").getAnnotation(DroiExpose.class));
		assertNotNull(user.getDeclaredField("old").getAnnotation(DroiReference.class));
	}

	// Takes name and source pairs; compiles them as javac's users do, with the processor found
	// through its service entry in target/classes.
	private ClassLoader compile(String... sources) throws Exception {
		// newFolder fails if the folder already exists, so compile can run only once per test.
		File out = folder.newFolder("out");
		List<String> args = new ArrayList<String>(Arrays.asList("-classpath", "target/classes", "-d", out.getPath()));
		// The arguments alternate name and source, so their count must be even.
		for (int i = 0; i < sources.length; i += 2) {
			File file = new File(folder.getRoot(), sources[i] + ".java");
			// The file is named after the class so javac accepts the public class declared in it.
			Files.write(file.toPath(), (IMPORTS + sources[i + 1]).getBytes(StandardCharsets.UTF_8));
			args.add(file.getPath());
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// A zero result means compilation and processing succeeded, and null streams send compiler
		// messages to the standard streams.
		assertEquals(0, javac.run(null, null, null, args.toArray(new String[args.size()])));
		// With the test's loader as parent, the annotation types resolve to the same classes the
		// assertions use.
		return new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader());
	}
}
