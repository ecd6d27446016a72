/*
 * Turns a service interface into a dynamic proxy whose annotated methods return ready-built OkGo
 * requests. create wraps the interface, and each call to a method not declared by Object goes to
 * build. build fills a fresh ServiceBuilder with the shared base URL, the HTTP method and path
 * from @Get or @Post, and then each argument as its parameter annotations direct. The static
 * baseUrl is read on every call, not when the proxy is created, so setBaseUrl also affects later
 * calls on proxies that already exist.
 */
package com.dalvanix.okgogo;

import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.MD5Param;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Path;
import com.dalvanix.okgogo.annotation.Post;
import com.lzy.okgo.request.base.Request;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;

/**
 * Implements service interfaces whose methods carry @Get or @Post: each call returns the OkGo
 * request that ServiceBuilder builds from the method's path and annotated arguments, ready for
 * cacheMode/cacheKey and execute.
 */
public class OKGoClient {
    public static final String DEFAULT_TAG = "OKGoClient";

    private static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString run on the handler object itself instead of
                // becoming requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return build(method, args);
            }
        });
    }

    private static Request build(java.lang.reflect.Method method, Object[] args) {
        Get get = method.getAnnotation(Get.class);
        ServiceBuilder builder = new ServiceBuilder();
        builder.setBaseUrl(baseUrl);
        // The method goes first: addParam depends on it.
        builder.setMethod(get != null ? Method.GET : Method.POST);
        // Without @Get the path is taken from @Post, so every service method needs one of the two.
        builder.setPath(get != null ? get.value() : method.getAnnotation(Post.class).value());
        Annotation[][] annotations = method.getParameterAnnotations();
        // The loop counts parameter annotations, not args: for a method with no parameters the
        // proxy passes null args, and the loop never reads them.
        for (int i = 0; i < annotations.length; i++) {
            String value = args[i] == null ? null : String.valueOf(args[i]);
            for (Annotation a : annotations[i]) {
                if (a instanceof Param) {
                    builder.addParam(((Param) a).value(), value, true);
                } else if (a instanceof MD5Param) {
                    builder.addParam(((MD5Param) a).value(), md5(value), true);
                } else if (a instanceof Path) {
                    // A null path argument fills its placeholder with an empty string.
                    builder.addPathReplacer(((Path) a).value(), value == null ? "" : value);
                }
            }
        }
        return builder.build();
    }

    private static String md5(String value) {
        if (value == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte is masked to 0–255 and printed as two lowercase hex digits, so the
            // 16-byte MD5 gives 32 characters; for example, a byte 0x0A prints as "0a".
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
