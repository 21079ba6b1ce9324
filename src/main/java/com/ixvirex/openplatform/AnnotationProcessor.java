/*
 * Generates, for each class marked with DroiQueryAnnotation, a source file Q plus its simple name
 * in the core.generated package, holding string constants that name its DroiExpose fields. process
 * first fills classInfo from the whole round, then for each annotated class writes the header,
 * lets processMemberClass emit constants or nested classes recursively, and writes the text
 * through the Filer. classInfo maps a type's qualified name to its field names and declared type
 * names. expanding holds the types on the current nesting path. Write failures become compiler
 * errors on that class.
 */
package com.ixvirex.openplatform;

import com.ixvirex.openplatform.core.DroiExpose;
import com.ixvirex.openplatform.core.DroiQueryAnnotation;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

@SupportedAnnotationTypes("com.ixvirex.openplatform.core.DroiQueryAnnotation")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public class AnnotationProcessor extends AbstractProcessor {

	@Override
	public boolean process(Set<? extends TypeElement> annotations,
			RoundEnvironment roundEnv) {
		// classInfo must be complete before generating, because nesting looks up the field types
		// of any annotated class in the round, not only the current one.
		collectClassInfo(roundEnv);
		for (Element element : roundEnv.getElementsAnnotatedWith(DroiQueryAnnotation.class)) {
			String className = element.getSimpleName().toString();
			String fullClassName = element.asType().toString();
			if (!classInfo.containsKey(fullClassName)) {
				continue;
			}
			StringBuilder builder = new StringBuilder();
			builder.append("package com.ixvirex.openplatform.core.generated;\n");
			builder.append("\n");
			builder.append("public class Q").append(className).append(" {\n");
			// Seeding the root means a field of its own type becomes a constant; a User field
			// friend of type User gives friend = "friend".
			expanding.add(fullClassName);
			processMemberClass(builder, classInfo.get(fullClassName), "", "");
			expanding.remove(fullClassName);
			builder.append("}\n");
			Filer filer = processingEnv.getFiler();
			try {
				JavaFileObject javaFile = filer.createSourceFile("com.ixvirex.openplatform.core.generated.Q" + className);
				Writer writer = javaFile.openWriter();
				writer.write(builder.toString());
				writer.flush();
				writer.close();
			} catch (IOException e) {
				processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, e.toString(), element);
			}
		}
		// Returning true claims DroiQueryAnnotation, so later processors are not asked to handle
		// it.
		return true;
	}
	
	// Fields whose type is another annotated class become nested classes with dotted query paths.
	private void processMemberClass(StringBuilder builder, HashMap<String, String> fields, String indent, String query) {
		// With an Order field address of type Address, which exposes city, the nested call gets
		// "address" and emits city = "address.city"; the top level keeps an empty prefix.
		if (query.length() > 0) {
			query = query + ".";
		}
		for (Map.Entry<String, String> info : fields.entrySet()) {
			// The field's declared type is itself an annotated class not already being expanded on
			// this path, so recurse one tab deeper with the path extended by the field name.
			if (classInfo.containsKey(info.getValue()) && expanding.add(info.getValue())) {
				builder.append(indent).append("\tpublic class ").append(info.getKey()).append(" {\n");
				processMemberClass(builder, classInfo.get(info.getValue()), indent + "\t", query + info.getKey());
				expanding.remove(info.getValue());
				builder.append(indent).append("\t}\n");
			} else {
				// The field name is both the constant's identifier and the last segment of its
				// dotted path.
				builder.append(indent).append("\tpublic final static String ").append(info.getKey()).append(" = \"").append(query).append(info.getKey()).append("\";\n");
			}
		}
	}
	
	private void collectClassInfo(RoundEnvironment roundEnv) {
		for (Element element : roundEnv.getElementsAnnotatedWith(DroiQueryAnnotation.class)) {
			HashMap<String, String> info = new HashMap<String, String>();
			for (VariableElement field : ElementFilter.fieldsIn(element.getEnclosedElements())) {
				DroiExpose exposeAnnotation = field.getAnnotation(DroiExpose.class);
				if (exposeAnnotation == null) {
					continue;
				}
				// The type string is matched exactly against classInfo keys, so a generic or array
				// field never matches and stays a constant.
				info.put(field.getSimpleName().toString(), field.asType().toString());
			}
			classInfo.put(element.asType().toString(), info);
		}
	}
	
	/**
	 * Entries persist across rounds, since the map is only added to.
	 */
	private HashMap<String, HashMap<String, String>> classInfo = new HashMap<String, HashMap<String, String>>();

	/**
	 * Types on the path being generated; a field of one of them again is a plain constant, as
	 * nesting it would never end.
	 */
	private Set<String> expanding = new HashSet<String>();

}
