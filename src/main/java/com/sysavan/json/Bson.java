/*
 * Fills a new instance of a class from a JSON string by reflection. Each declared field's name is
 * looked up as a key in the JSON object, and the value, read as a string, is parsed according to
 * the field's declared type. justTest builds a sample object, converts it with fromJson and logs
 * the result.
 */
package com.sysavan.json;

import com.sysavan.common.util.BLog;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bson {

    public static void justTest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", 2222);
            jsonObject.put("brand", "dazhong");
            jsonObject.put("color", "red");
            jsonObject.put("price", 1111111);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BLog.d("哈哈哈哈哈哈:"+Integer[].class.getName()+" ---:"+int[].class.getName());
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        Car car = fromJson(jsonObject.toString(), Car.class);
        BLog.d(car.toString());
    }

    /**
     * json转对象
     * 四步
     * 1、获取类属性
     * 2、获取属性名、类型
     * 3、从jsonObject中根据属性名获取对应的value
     * 4、把value转为对应的类型数据，
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Reads only fields declared on clazz itself, not inherited ones, and newInstance
            // needs an accessible no-argument constructor.
            Field[] fields = clazz.getDeclaredFields();
            T t = clazz.newInstance();

            for (Field field : fields) {
                field.setAccessible(true);
                BLog.d("field:getGenericType:"+field.getGenericType());
                BLog.d("field:getName:"+field.getName());
                String name = field.getName();
                String type = field.getType().getName();
                // Uses optString, so a missing key or a non-string value still yields a string. A
                // number such as 2222 becomes the text "2222" before any parsing.
                String value = jsonObject.optString(name);

                // String fields are assigned on every pass, whether or not the key was present.
                if (type.equals(String.class.getName())) {
                    field.set(t, value);
                } else {
                    // boxed values work for both primitive and wrapper fields
                    try {
                            // Compares the type name against both the wrapper class name, such as
                            // java.lang.Integer, and the primitive name, such as int. Fields of
                            // any other type, including nested objects and arrays, are left
                            // untouched.
                            if (type.equals(Integer.class.getName()) || type.equals("int")) {
                                field.set(t, Integer.parseInt(value));
                            } else if (type.equals(Long.class.getName()) || type.equals("long")) {
                                field.set(t, Long.parseLong(value));
                            } else if (type.equals(Boolean.class.getName()) || type.equals("boolean")) {
                                // parseBoolean gives true only for "true" in any letter case and
                                // false for anything else, so this branch never throws.
                                field.set(t, Boolean.parseBoolean(value));
                            } else if (type.equals(Byte.class.getName()) || type.equals("byte")) {
                                field.set(t, Byte.parseByte(value));
                            } else if (type.equals(Short.class.getName()) || type.equals("short")) {
                                field.set(t, Short.parseShort(value));
                            } else if (type.equals(Double.class.getName()) || type.equals("double")) {
                                field.set(t, Double.parseDouble(value));
                            } else if (type.equals(Float.class.getName()) || type.equals("float")) {
                                field.set(t, Float.parseFloat(value));
                            }
                        }catch(Exception e){
                           e.printStackTrace();
                      }
                }
            }
            return t;

        } catch (Exception e) {
            e.printStackTrace();
            BLog.d("异常："+e.toString());
        }
        return null;
    }

    private Object exchange(Field field, Object value) {
        String t = field.getType().getName();
        if (value instanceof Integer) {
            Integer.parseInt(value + "");
        }
        return "";
    }
}
