/*
 * Variant of BaseQuery for multipart POST requests. Subclasses list their parts as key, data and
 * option elements. MultipartElement is an inner class, not a static one, so each element is
 * created from an instance of the query.
 */
package it.ixdevex.muam.network;

import com.android.volley.Request.Method;

import java.util.List;

public abstract class BaseQueryMultipart extends BaseQuery {
    @Override
    public int getMethod() {
        return Method.POST;
    }

    public abstract List<MultipartElement> getMultipartElements();

    public class MultipartElement {
        private String key;
        private Object data;
        private String dataOption;

        public MultipartElement(String key, Object data, String dataOption) {
            this.key = key;
            this.data = data;
            this.dataOption = dataOption;
        }

        public String getKey() {
            return key;
        }

        public Object getData() {
            return data;
        }

        public String getDataOption() {
            return dataOption;
        }
    }
}
