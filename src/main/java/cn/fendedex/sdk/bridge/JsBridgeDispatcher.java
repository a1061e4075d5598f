/*
 * Turns a command string from the page into a static Java call, and turns Java results into
 * JavaScript run in the web view. dispatch maps a class alias through classNames, loads the class
 * and the public method by reflection, caches both, and returns the method's string result. The
 * callback helpers build JavaScript call text and post it to GlobalState.mainHandler, where
 * JsEvaluateRunnable loads it.
 */
package cn.fendedex.sdk.bridge;

import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.util.StringUtils;

/**
 * JS Bridge
 */
public final class JsBridgeDispatcher {
	/**
	 * classPath访问类名
	 */
	private static final HashMap<String,String> classNames = new HashMap<String,String>();
	/**
	 * Class 访问类
	 */
	private static final HashMap<String,Class<?>> classCache = new HashMap<String,Class<?>>();
	/**
	 * reflect method
	 */
	private static final HashMap<String,Method> methodCache = new HashMap<String,Method>();
	static {
		// Only these two aliases resolve. Any other alias gives a null name, Class.forName throws,
		// and dispatch returns an empty result.
		classNames.put("FendedexClient", "cn.fendedex.sdk.bridge.FendedexClientJSBridge");
		classNames.put("XMLHttpRequest", "cn.fendedex.sdk.bridge.xhr.XMLHttpRequestDispatcher");
	}
	/**
	 * 分发js命令
	 */
	public static String dispatch(WebView webView,String jsCommand) {
		if(!"".equals(jsCommand)) {
			BridgeCommand bridgeCommand = new BridgeCommand(jsCommand);
	    	try {
	    		
				// 如果类已经注册,直接取,否则通过反射
	    		Class<?> jsBridgeClass = classCache.get(bridgeCommand.getClz());
	    		if(jsBridgeClass == null){
	    			jsBridgeClass = Class.forName(classNames.get(bridgeCommand.getClz()));
	    			classCache.put(bridgeCommand.getClz(), jsBridgeClass);
	    		}

				// 如果方法已经注册,直接取,否则通过反射
	    		String methodKey = bridgeCommand.getClz() + "." + bridgeCommand.getMethod() + (bridgeCommand.getArgs() != null);
	    		Method jsBridgeMethod = methodCache.get(methodKey);
	    		if(jsBridgeMethod == null){
		            if(bridgeCommand.getArgs() != null) {
		            	// Only public methods are found, and invoke later passes null as the
		            	// receiver. Bridge methods therefore have to be static and take either a
		            	// WebView, or a WebView and a JSONObject.
		            	jsBridgeMethod = jsBridgeClass.getMethod(bridgeCommand.getMethod(), WebView.class,JSONObject.class);
		            } else {
		            	jsBridgeMethod = jsBridgeClass.getMethod(bridgeCommand.getMethod(),WebView.class);
		            }	    			
	    			methodCache.put(methodKey, jsBridgeMethod);
	    		}
	            
	            String result;
	            //根据方法中的参数判断是否需要传入参数
	            if(jsBridgeMethod.getParameterTypes().length == 2) {
	            	result = (String) jsBridgeMethod.invoke(null, webView,bridgeCommand.getArgs());
	            } else {
	            	result = (String) jsBridgeMethod.invoke(null, webView);
	            }
	            
	            if(result == null) {
	            	result = "";
	            }
	            return result;
			} catch (Exception e) {
	            Log.e("JSBridge", "ERROR JS call" + bridgeCommand.getMethod() + "::" + bridgeCommand.getMethod());
				e.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * 调用js回调
	 */
	public static void invokeJs(WebView webView,String method,String argumentsAsJson) {
        // A method cb with arguments {"a":1} yields cb({"a":1}), and null arguments yield cb().
        StringBuilder jsonCommand = StringUtils.getCachedBuilder().append(method).append('(');
        if(argumentsAsJson != null) {
        	jsonCommand.append(argumentsAsJson); // json参数
        }
        jsonCommand.append(')');
        evaluateJs(webView,jsonCommand.toString());
    }

    private static void evaluateJs(WebView webView, String jsCommand) {
        // Posting moves the loadUrl off the caller's thread, so the worker threads in this package
        // can call back without touching the web view themselves.
        GlobalState.mainHandler.post(new JsEvaluateRunnable(webView, jsCommand));
    }

    /**
     * 调用json格式回调js
     * @param webView webview
     * @param callbackId 回调id
     * @param object json result
     */
    public static void sendJsonCallback(WebView webView,String callbackId, JSONObject object) {
        StringBuilder jsonCommand = StringUtils.getCachedBuilder()
        		.append("JSBridge.onCallback(")
        		.append(jsString(callbackId))
        		.append(",").append(object.toString())
        		.append(')');
        evaluateJs(webView, jsonCommand.toString());
    }

    /**
     * 调用字符串形式回调js
     * @param webView webview
     * @param callbackId 回调id
     * @param result string result
     */
    public static void sendStringCallback(WebView webView, String callbackId, String result) {
        StringBuilder jsonCommand = StringUtils.getCachedBuilder()
        		.append("JSBridge.onCallback(")
        		.append(jsString(callbackId))
        		.append(", ")
        		.append(jsString(result))
        		.append(")");
        evaluateJs(webView, jsonCommand.toString());
    }

    /**
     * 转换为js字符串字面量
     */
    private static String jsString(String value) {
        // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes. U+2028
        // and U+2029 are escaped too, because older JavaScript treats them as line breaks inside
        // string literals. A null value becomes the literal "null".
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
