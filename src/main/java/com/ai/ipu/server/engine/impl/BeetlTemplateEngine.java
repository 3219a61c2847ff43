/*
 * Renders a classpath template with Beetl. All instances share one GroupTemplate, built on the
 * first construction, and each instance keeps the template it loaded from that group.
 */
package com.ai.ipu.server.engine.impl;

import com.ai.ipu.server.engine.ITemplateEngine;
import com.ailk.common.data.IData;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.ReThrowConsoleErrorHandler;
import org.beetl.core.Template;
import org.beetl.core.resource.ClasspathResourceLoader;

/**
 * Beetl模板引擎，模板文件在classpath下
 */
public class BeetlTemplateEngine implements ITemplateEngine
{
	private static GroupTemplate groupTemplate;

	private Template template;

	public BeetlTemplateEngine(String templateFile) throws Exception
	{
		synchronized (BeetlTemplateEngine.class)
		{
			// Checked inside the class lock, so concurrent first constructions create only one
			// GroupTemplate.
			if (groupTemplate == null)
			{
				groupTemplate = new GroupTemplate(new ClasspathResourceLoader(), Configuration.defaultConfiguration());
				// Template errors are thrown to the caller instead of being only printed.
				groupTemplate.setErrorHandler(new ReThrowConsoleErrorHandler());
			}
		}
		// The template is loaded once here and reused by every render call on this instance.
		template = groupTemplate.getTemplate(templateFile);
	}

	@Override
	public String render(IData data) throws Exception
	{
		template.binding(data);
		return template.render();
	}
}
