package com.base.http;

import app.util2.JsonParser;

import com.base.http.exception.ConvertException;
import com.base.http.security.SecJob;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * @description json格式转换
 */
public class GsonConverter implements Converter {

    @Override
    public <T> T convert(ResponseBody body, Type type, boolean decrypt) throws ConvertException {
        String response = null;
        try {
            // The body is read in full first, and decryption must happen before parsing so the
            // parser sees plain text.
            response = body.string();
            if (decrypt) {
                response = SecJob.decryptString(response);
            }
            // TODO 解析Json的过程需要注意是否内存超出，待具体分析
            return JsonParser.fromJson(response, type);
        } catch (Throwable e) {
            // Every failure is wrapped as a ConvertException. The text that was read is attached
            // only for JsonSyntaxException failures.
            ConvertException exception = new ConvertException(e);
            if (e instanceof JsonSyntaxException) {
                exception.setResponse(response);
            }
            throw exception;
        }
    }
}
