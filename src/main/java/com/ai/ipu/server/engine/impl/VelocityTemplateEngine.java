/*
 * Renders a classpath template with Velocity. A single engine, configured and initialised once
 * when the class loads, supplies each instance's template, read as UTF-8.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.ailk.common.data.IData;

import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Velocity模板引擎，模板文件在classpath下
 */
public class VelocityTemplateEngine implements ITemplateEngine
{
	private static VelocityEngine engine = new VelocityEngine();

	static
	{
		// Declares one loader named class and maps it to the classpath loader, so template names
		// resolve on the classpath; both settings must be in place before init.
		engine.setProperty("resource.loaders", "class");
		engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		engine.init();
	}

	private Template template;

	public VelocityTemplateEngine(String templateFile)
	{
		template = engine.getTemplate(templateFile, "UTF-8");
	}

	@Override
	public String render(IData data) throws Exception
	{
		StringWriter writer = new StringWriter();
		template.merge(new VelocityContext(data), writer);
		return writer.toString();
	}
}
