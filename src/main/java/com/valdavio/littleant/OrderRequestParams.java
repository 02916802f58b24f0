/*
 * Request parameters whose file parameter map keeps insertion order, so it iterates files in the
 * order they were added. The constructor swaps in that map by reflection right after the parent
 * constructor returns.
 */
package com.valdavio.littleant;

import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

public class OrderRequestParams extends RequestParams {
    public OrderRequestParams() {
        super();
        changeOrderParams();
    }

    // Replaces the superclass's file parameter map with an insertion-ordered one
    public void changeOrderParams() {
        // Looks only at the immediate superclass, so the field is found only when the runtime
        // class directly extends RequestParams. A failed access is printed, and the default map
        // stays in place.
        Class superClass = this.getClass().getSuperclass();
        Field[] declaredFields = superClass.getDeclaredFields();
        for (Field filed : declaredFields) {
            if (filed.getName().equals("fileParams")) {
                try {
                    filed.setAccessible(true);
                    filed.set(this, new LinkedHashMap());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
