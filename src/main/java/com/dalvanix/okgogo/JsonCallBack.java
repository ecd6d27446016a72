package com.dalvanix.okgogo;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * OkGo callback that reads the JSON body into T with Gson. T is taken from the type arguments of the
 * subclass, so subclasses must bind it, e.g. {@code new JsonCallBack<BasicResult<User>>() {...}}.
 */
public abstract class JsonCallBack<T> extends AbsCallback<T> {
    private static final Gson GSON = new Gson();

    private final Type type = bodyType(getClass());

    @Override
    public T convertResponse(Response response) throws Throwable {
        return GSON.fromJson(response.body().charStream(), type);
    }

    /** Follows the superclasses down to JsonCallBack, carrying each type argument along. */
    private static Type bodyType(Class<?> subclass) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        for (Class<?> c = subclass; c != JsonCallBack.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (!(superType instanceof ParameterizedType)) {
                continue;
            }
            Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
            TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
            for (int i = 0; i < vars.length; i++) {
                Type arg = args[i] instanceof TypeVariable ? bound.get(args[i]) : args[i];
                bound.put(vars[i], arg);
            }
        }
        Type t = bound.get(JsonCallBack.class.getTypeParameters()[0]);
        return t != null ? t : Object.class;
    }
}
