/*
 * Default request hooks for the servlet layer: empty before and after hooks, filling result-code
 * fields into business results, choosing a template engine by type name, and writing the result to
 * the HTTP response. transfData adds X_RESULTCODE, X_RESULTINFO and X_RECORDNUM only where
 * business code left them unset. doResponse copies an InputStream result byte for byte. Any other
 * result is written as text, encrypted when DataConfig marks the current data action, with its
 * header charset and byte length taken from ServletManager.encode.
 */
package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.engine.ITemplateEngine;
import com.ai.ipu.server.engine.impl.BeetlTemplateEngine;
import com.ai.ipu.server.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.server.engine.impl.VelocityTemplateEngine;
import com.ai.ipu.server.frame.handle.IServletHandler;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;

import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServletHandler implements IServletHandler
{
	/**
	 * log
	 */
	protected static transient Logger log = LoggerFactory.getLogger(DefaultServletHandler.class);

	private static final String X_RECORDNUM = "X_RECORDNUM";
	private static final String X_RESULTCODE = "X_RESULTCODE";
	private static final String X_RESULTINFO = "X_RESULTINFO";
	private static final String SUCCESS_CODE = "0";

	/**
	 * Both hooks are empty here; subclasses can override them to act before or after the business
	 * call.
	 */
	@NonJavaDoc
	@Override
	public void beforeBizData(String action, IData param) throws Exception
	{
	}

	@NonJavaDoc
	@Override
	public void afterBizData(String action, IData param, Object obj) throws Exception
	{
	}

	@SuppressWarnings("cast")
	@Override
	public Object transfData(Object obj) throws Exception
	{
		// 对查询数据封装结果码
		// 若obj 未进行初始化, 初始化一个new DataMap()
		if (obj == null)
		{
			// A null result is replaced by an empty map, so it comes back as code "0", info "NULL"
			// and 0 records.
			obj = new DataMap();
		}

		if (obj instanceof IData)
		{
			IData data = (IData) obj;
			// A map counts as one record when it has entries: an empty map gives "NULL" and 0, a
			// filled one gives "OK" and 1.
			String msg = data.isEmpty() ? "NULL" : "OK";
			int count = data.isEmpty() ? 0 : 1;
			// 判断X_RESULTCODE不为null
			if (data.get(X_RESULTCODE) == null)
			{
				// Each field is filled only when it is null, so a code or message already set by
				// business code is kept.
				data.put(X_RESULTCODE, SUCCESS_CODE);
			}
			if (data.get(X_RESULTINFO) == null)
			{
				data.put(X_RESULTINFO, msg);
			}
			// 默认记录数
			if (data.get(X_RECORDNUM) == null)
			{
				data.put(X_RECORDNUM, count);
			}
		}
		else if (obj instanceof IDataset)
		{
			IDataset dataset = (IDataset) obj;
			if (0 == dataset.size())
			{
				// An empty dataset gets one empty row to carry the fields; the count is read after
				// this add, so an empty result reports X_RECORDNUM 1.
				dataset.add(new DataMap());
			}
			// The fields go on the first row only; a dataset of 3 rows gets X_RECORDNUM 3 in row
			// 0.
			IData data = (IData) dataset.get(0);
			// 判断X_RESULTCODE不为null
			if (data.get(X_RESULTCODE) == null)
			{
				data.put(X_RESULTCODE, SUCCESS_CODE);
			}
			if (data.get(X_RESULTINFO) == null)
			{
				data.put(X_RESULTINFO, "OK");
			}
			// 默认记录数
			if (data.get(X_RECORDNUM) == null)
			{
				data.put(X_RECORDNUM, dataset.size());
			}
		}
		return obj;
	}

	@Override
	public ITemplateEngine getTemplateEngine(final String engineType, final String templateFile) throws Exception
	{
		ITemplateEngine templateEngine = null;
		// 判断模板类型
		if ("mustable".equals(engineType))
		{
			templateEngine = new MustacheTemplateEngine(templateFile);
		}
		else if ("beetl".equals(engineType))
		{
			templateEngine = new BeetlTemplateEngine(templateFile);
		}
		else if ("velocity".equals(engineType))
		{
			templateEngine = new VelocityTemplateEngine(templateFile);
		}
		else
		{
			MobileUtility.error("没有匹配的模板引擎");
		}
		return templateEngine;
	}

	/**
	 * 将业务执行结果以HttpResponse的形式返回
	 * 
	 * @param out 处理结果
	 * @throws Exception 系统异常
	 */
	@Override
	public void doResponse(Object out) throws Exception
	{
		// 判断返回对象是否为流
		if (out instanceof InputStream)
		{
			InputStream in = (InputStream) out;
			// 处理返回值为文件流的情程
			ServletOutputStream stream = null;
			try
			{
				int length = 0;
				// Copies in 1024-byte chunks until read returns -1, then flushes.
				byte[] buf = new byte[1024];
				stream = ServletManager.getResponse().getOutputStream();// 输出流

				while ((length = in.read(buf)) != -1)
				{// 输入输出
					stream.write(buf, 0, length);
				}
				stream.flush();
			}
			catch (Exception e)
			{
				// A copy failure is reported with the cause attached; the finally block still
				// closes the input stream and, when it was opened, the output stream.
				MobileUtility.error("下载文件失败!", e);
			}
			finally
			{
				in.close();
				if (stream != null)
				{
					stream.close();
				}
			}
		}
		else
		{
			// 处理返回为字符串的情形
			String outstr = out == null ? "" : out.toString();
			HttpServletResponse response = ServletManager.getResponse();
			String dataAction = ServletManager.getDataAction();
			// 按配置加密
			if (!StringUtil.isEmpty(outstr))
			{
				// Only non-empty text is encrypted; null or empty output is sent as the literal
				// "null", unencrypted.
				if (DataConfig.isEncrypt(dataAction))
				{
					if (log.isDebugEnabled())
					{
						// The plaintext is logged at debug level before encryption replaces it.
						log.debug(">>> doResponse plaintext: " + outstr);
					}
					outstr = ServletManager.getSecurityHandle().responseEncrypt(outstr);
				}
			}
			else
			{
				outstr = "null";
			}
			response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
			// Content-Length counts encoded bytes, not characters, so a character that encodes to
			// several bytes adds that many.
			response.setHeader("Content-Length", "" + outstr.getBytes(ServletManager.encode).length);

			if (log.isDebugEnabled())
			{
				log.debug(">>> doResponse outstr: " + outstr);
			}
			response.getWriter().print(outstr);
			response.getWriter().flush();
		}
	}

}
