package org.ralsarex.util.properties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 属性文件。
 */
public class Properties {

	private ResourceBundle resource;

	/**
	 * 构造资源读取对象。
	 * 
	 * @param path 属性文件路径。
	 * @throws PropertiesException
	 */
	public Properties(String path) {
		super();
		try {
			resource = ResourceBundle.getBundle(path);
		} catch (NullPointerException e) {
			throw new PropertiesException("资源文件路径未指定", e);
		} catch (MissingResourceException e) {
			throw new PropertiesException(String.format("资源文件指定的路径不存在。{文件名：%s}。", path), e);
		}
	}

	/**
	 * 构造资源读取对象。
	 * 
	 * @param path 属性文件路径。
	 * @param locale 文件区域。
	 */
	public Properties(String path, Locale locale) {
		super();
		resource = ResourceBundle.getBundle(path, locale);
	}

	/**
	 * 获取字符串数据。
	 * 
	 * @param key 关键字。
	 * @return 字符串数据。
	 * @throws PropertiesException
	 */
	public String getString(String key) {
		try {
			return resource.getString(key);
		} catch (NullPointerException e) {
			throw new PropertiesException("关键字未指定", e);
		} catch (MissingResourceException e) {
			throw new PropertiesException(String.format("找不到关键字，{关键字：%s}。", key), e);
		} catch (ClassCastException e) {
			throw new PropertiesException(String.format("无效的字符串格式， {关键字：%s}。", key), e);
		}
	}

	/**
	 * 获取字符串数据。
	 * 
	 * 出错时返回关键字本身。
	 * 
	 * @param key 关键字。
	 * @param args 格式化数据。
	 * @return 字符串数据。
	 */
	public String getString(String key, Object... args) {
		String str = null;
		try {
			str = resource.getString(key);

			if (args == null || args.length <= 0) {
				return str;
			}

			return String.format(str, args);

		} catch (Throwable e) {
			return key;
		} finally {
			str = null;
		}
	}

	/**
	 * 获取URL格式的字符串的URL形式。
	 * 
	 * @param key 关键字。
	 * @return URL字符串。
	 * @throws PropertiesException
	 */
	public String getURL(String key) {
		String txt = null;
		try {
			txt = getString(key);
			return URLEncoder.encode(txt, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new PropertiesException(String.format("不支持该编码方式，{关键字：%s，值：%s，编码：UTF-8}。", key, txt), e);
		} finally {
			txt = null;
		}
	}

	/**
	 * 获取用于URL请求的字符串。
	 * 
	 * 如果字符串没有?号，则自动追加。
	 * 
	 * @param key 关键字。
	 * @return URL请求的字符串。
	 * @throws PropertiesException
	 */
	public String getRequestURL(String key) {
		String txt = null;
		try {
			txt = getString(key);
			if (-1 == txt.indexOf("?")) {
				txt = new StringBuilder(txt).append("?").toString();
			}
			return txt;
		} finally {
			txt = null;
		}
	}

	/**
	 * 获取布尔数据。
	 * 
	 * @param key 关键字。
	 * @return 布尔数据。
	 * @throws PropertiesException
	 */
	public boolean getBoolean(String key) {
		String txt = null;
		try {
			txt = getString(key);
			return Boolean.parseBoolean(txt);
		} catch (NumberFormatException e) {
			throw new PropertiesException(String.format("无效的布尔类型，{关键字：%s，值：%s}。", key, txt), e);
		} finally {
			txt = null;
		}
	}

	/**
	 * 获取类数据。
	 * 
	 * @param key 关键字。
	 * @return 类数据。
	 * @throws PropertiesException
	 */
	public Class<?> getClass(String key) {
		String txt = null;
		try {
			txt = getString(key);
			return Class.forName(txt);
		} catch (ClassNotFoundException e) {
			throw new PropertiesException(String.format("类未发现，{关键字：%s，值：%s}。", key, txt), e);
		} finally {
			txt = null;
		}
	}

	/**
	 * 获取整型数据。
	 * 
	 * @param key 关键字。
	 * @return 整型数据。
	 * @throws PropertiesException
	 */
	public int getInt(String key) {
		String txt = null;
		try {
			txt = getString(key);
			return Integer.parseInt(txt);
		} catch (NumberFormatException e) {
			throw new PropertiesException(String.format("无效的整数类型，{关键字：%s，值：%s}。", key, txt), e);
		} finally {
			txt = null;
		}
	}

	/**
	 * 获取长整型数据。
	 * 
	 * @param key 关键字。
	 * @return 长整型数据。
	 * @throws PropertiesException
	 */
	public long getLong(String key) {
		String txt = null;
		try {
			txt = getString(key);
			return Long.parseLong(txt);
		} catch (NumberFormatException e) {
			throw new PropertiesException(String.format("无效的数字类型，{关键字：%s，值：%s}。", key, txt), e);
		} finally {
			txt = null;
		}
	}

	/**
	 * 获取实例对象。
	 * 
	 * 注意，其使用无参构造器。
	 * 
	 * @param key 关键字。
	 * @return 新的实例对象。
	 * @throws PropertiesException
	 */
	public Object getObject(String key) {
		Class<?> cls = null;
		try {
			cls = getClass(key);
			return cls.newInstance();
		} catch (IllegalAccessException e) {
			throw new PropertiesException(String.format("实例化失败，{关键字：%s，类：%s}。", key, cls.getName()), e);
		} catch (InstantiationException e) {
			throw new PropertiesException(String.format("初始化失败，{关键字：%s，类：%s}。", key, cls.getName()), e);
		} finally {
			cls = null;
		}
	}
}
