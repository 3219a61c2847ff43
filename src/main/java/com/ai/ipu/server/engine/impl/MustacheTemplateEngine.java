/*
 * Renders a classpath template with Mustache. A factory shared by all instances compiles each
 * template once in the constructor, and render writes the output into a string.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.ailk.common.data.IData;

import java.io.StringWriter;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.resolver.ClasspathResolver;

/**
 * Mustache模板引擎，模板文件在classpath下
 */
public class MustacheTemplateEngine implements ITemplateEngine
{
	private static DefaultMustacheFactory factory = new DefaultMustacheFactory(new ClasspathResolver());

	private Mustache mustache;

	public MustacheTemplateEngine(String templateFile)
	{
		mustache = factory.compile(templateFile);
	}

	@Override
	public String render(IData data) throws Exception
	{
		StringWriter writer = new StringWriter();
		// execute returns the writer it wrote into, and flush makes sure all output is in the
		// StringWriter before it is read.
		mustache.execute(writer, data).flush();
		return writer.toString();
	}
}
