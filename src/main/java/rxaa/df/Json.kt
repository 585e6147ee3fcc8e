/*
 * Converts between objects and JSON text in both directions. Serializing walks a value recursively
 * into one shared StringBuilder. Strings, four scalar types, arrays, lists, maps and JsonBuilder
 * are written directly, and other objects are written through their declared non-static fields.
 * Deserializing parses with org.json and copies values into an existing object field by field,
 * recursing into typed HashMaps, lists and nested objects created through no-argument
 * constructors. Targets are filled in place and returned.
 */
package rxaa.df

import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Json {

    private  fun jsonString( obj: Any?, encodeHZ: Boolean = false):String {
        var ret=""
        ret+="\""

        for(s in obj.toString() ) {

            when (s) {
                '\\',
                '\"'->ret += "\\$s"
                '\n'->ret+="\\n"
                '\r'->ret+="\\r"
                '\t'->ret+="\\t"
                else->{
                    // The first else pairs with the range test and the second with encodeHZ, so
                    // without encodeHZ the character is copied unchanged.
                    if(encodeHZ)if(s >= 255.toChar() || s <= 0.toChar()) {
                        ret+=String.format("\\u%04x", s.toInt())
                    }else ret+=s
                    else ret+=s
                }
            }
        }
        ret+="\""
        return ret
    }

    /**
     * encodeHZ 是否编码中文字符,编码为 \uxxxx 这样的形式
     */
    @JvmStatic
    @JvmOverloads
    fun objToJson(obj: Any?, encodeHZ:Boolean=false):String {
        val ret = StringBuilder()
        objToJson(obj, encodeHZ, ret)
        return ret.toString()
    }

    /**
     * Appends to ret so that nested values share one builder. Each element, entry or field is
     * followed by a comma, and the last character is then cut. For [1,2] the builder holds "[
     * 1,2," and ends as "[ 1,2]". An empty list holds "[ ", and the cut removes the space, giving
     * "[]".
     */
    @JvmStatic
    @JvmOverloads
    fun objToJson(obj: Any?, encodeHZ: Boolean=false, ret: StringBuilder) {

        if(obj == null)  ret.append("null")
        else if(obj is String) ret.append( jsonString(obj, encodeHZ))
        else if(obj is Int || obj is Long || obj is Double || obj is Boolean) ret.append( obj.toString())
        else {
            if(obj is Array<*>) {
                ret.append("[ ")
                for(v in obj)  objToJson(v, encodeHZ, ret).run {
                    ret.append(',')
                }
                ret.setLength( ret.length-1) //移除最后的,号
                ret.append("]")
            }
            else if(obj is List<*>){
                ret.append("[ ")
                for(v in obj) objToJson(v, encodeHZ, ret).run{
                    ret.append(',')
                }
                ret.setLength( ret.length-1) //移除最后的,号
                ret.append("]")

            }
            else if(obj is Map<*, *>) {
                ret.append( "{ ")
                    for(entry in obj.entries) {
                        val key = entry.key
                        val valu=entry.value
                        // Keys are written from their toString between plain quotes and, unlike
                        // values, do not pass through jsonString.
                        ret.append( "\""+key+"\":")
                        objToJson(valu, encodeHZ, ret).run{
                            ret.append(',')
                        }
                    }
                ret.setLength( ret.length-1) //移除最后的,号
                ret.append("}")

            }
            else if(obj is JsonBuilder){
                ret.append(obj.toString())
            } else {//类的属性
                ret.append( "{ ")
                // getDeclaredFields returns only the runtime class's own fields, not inherited
                // ones. Non-static fields are made accessible so that private ones are written
                // too, each as "name": value.
                val c=obj.javaClass
                val declaredFields=c.declaredFields
                for(f in declaredFields){
                    if(Modifier.isStatic(f.modifiers)) continue
                    f.isAccessible=true
                    val field=f
                    val name=field.name
                    val s='"'+name
                    ret.append(s+"\":")
                    objToJson(field.get(obj), encodeHZ, ret).run{
                        ret.append(',')
                    }
                }
                ret.setLength( ret.length-1) //移除最后的,号
                ret.append("}")
            }

        }
    }

    /**
     * 将 json 字符串转为对象
     * @param json
     * @param obj 存储结果对象
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, JSONException::class)
    @JvmStatic
    fun < T : Any> jsonToObj(json: String, obj: T):T{
        // Throws JSONException for text that is not a JSON object; otherwise obj is filled in
        // place and the same instance is returned.
        val j =JSONObject(json)
        jsonToObj(j, obj)
        return obj
    }

    /**
     * 将json层集合 转为目标集合
     * @param json 源json
     * @param obj 目标集合
     * @param clas 集合的元素的泛型类型
     * @return 返回目标集合
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, JSONException::class)
    fun < T> jsonToObj(json: JSONObject?, obj: HashMap<String, T>,clas: Class<*>):HashMap<String, T> {
        // Adds one entry per JSON key, converted according to clas through org.json's opt methods,
        // so a non-numeric value under Int becomes 0. put overwrites existing keys. The as T casts
        // are unchecked because T is erased.
        if(json == null) return obj
        if(clas == String::class.java){
            val i=json.keys()
            for(vl in i ){
                val s=json.optString(vl)
                obj.put(vl, s as T )
            }
        }else if(clas == Int::class.java || clas==Int::class.javaPrimitiveType){
            val i=json.keys()
            for(vl in i ){
                obj.put(vl, json.optInt(vl) as T )
            }
        }else if(clas == Long::class.java || clas==Long::class.javaPrimitiveType){
            val i=json.keys()
            for(vl in i ){
                obj.put(vl, json.optLong(vl) as T )
            }
        }else if(clas == Double::class.java || clas==Double::class.javaPrimitiveType){
            val i=json.keys()
            for(vl in i ){
                obj.put(vl, json.optDouble(vl) as T )
            }
        }else if(clas == Boolean::class.java || clas==Boolean::class.javaPrimitiveType){
            val i=json.keys()
            for(vl in i ){
                obj.put(vl, json.optBoolean(vl,false) as T )
            }
        }else {
            // Only values that are JSON objects are converted, each into a fresh clas instance;
            // other values leave no entry.
            val i=json.keys()
            for(vl in i ){
                val o=json.optJSONObject(vl)
                if(o!=null){
                    val o=jsonToObj( o, clas.newInstance())
                    obj.put(vl, o as T )
                }
            }
        }
        return obj
    }

    /**
     * 将json层集合 转为目标集合
     * @param json 源json
     * @param obj 目标集合
     * @param clas 集合的元素的泛型类型
     * @return 返回目标集合
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, JSONException::class)
    @JvmStatic
    fun< T> jsonToObj(json: JSONArray?, obj: MutableList<T>, clas: Class<*>?): List<T> {
        // Appends without clearing obj, and for an empty array the range 0..-1 adds nothing.
        if(json == null || clas == null) return obj
        for( i in 0..json.length()-1){
            // Scalars fall back to "", 0, 0.0 or false when an element cannot be converted. Any
            // other class needs every element to be a JSON object, because getJSONObject throws
            // JSONException otherwise.
            if(clas == String::class.java) obj.add( json.optString(i,"") as T )
            else if(clas == Int::class.java || clas==Int::class.javaPrimitiveType) obj.add( json.optInt(i,0) as T )
            else if(clas == Long::class.java || clas==Long::class.javaPrimitiveType) obj.add( json.optLong(i,0) as T )
            else if(clas == Double::class.java || clas==Double::class.javaPrimitiveType) obj.add( json.optDouble(i,0.0) as T )
            else if(clas == Boolean::class.java || clas==Boolean::class.javaPrimitiveType) obj.add( json.optBoolean(i,false) as T )
            else obj.add(jsonToObj(json.getJSONObject(i), clas.newInstance() ) as T)

        }
        return obj
    }
    /**
     * 将数据添加到对象 (如果遇到已添加的同名字段会覆盖)
     * @param json json数据
     * @param obj 目标对象
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, JSONException::class)
    @JvmStatic
    fun< T> jsonToObj(json: JSONObject?, obj: T?): T? {
        // Only keys present in json overwrite fields, and absent keys leave fields as they are.
        // Null nested objects and containers are still created below.
        if(json == null || obj == null) return obj
        val c=obj.javaClass
        val declaredFields=c.declaredFields
        for(f in declaredFields) {
            if(Modifier.isStatic(f.modifiers) || Modifier.isFinal(f.modifiers)) continue
            f.isAccessible=true
            val field=f
            if(field.getAnnotation(JSONIgnore::class.java)!=null) continue//忽略的字段
            var o=field.get(obj)
            // The current value's class wins over the declared type. A primitive int field reads
            // back as a boxed Integer and so takes the java.lang.Integer branch. The declared type
            // decides only when the value is null.
            val ty=o?.javaClass?:field.type

            if(ty == String::class.java){
                // Any JSON value is stored via its string form, so 5 becomes "5". JSON null, which
                // opt returns as JSONObject.NULL, becomes "null".
                val r=json.opt(field.name)
                if(r!=null){
                    field.set(obj,""+r)
                }
            }else if(ty == java.lang.Integer::class.java){
                // Numbers are truncated with toInt, and non-empty strings are parsed as doubles
                // first, so 7.9 and "7.9" both set 7. A non-numeric string throws
                // NumberFormatException, and other value kinds leave the field unchanged.
                val r=json.opt(field.name)
                if(r!=null ){
                    if(r is Int) field.set(obj,r)
                    else if(r is Number ) field.set(obj,r.toInt())
                    else if(r is String && r.isNotEmpty() ) field.set(obj,r.toDouble().toInt())
                }
            }else if(ty == java.lang.Integer.TYPE){
                val r=json.opt(field.name)
                if(r!=null ){
                    if(r is Int)field.setInt(obj,r)
                    else if(r is Number ) field.setInt(obj,r.toInt())
                    else if(r is String && r.isNotEmpty() )field.setInt(obj,r.toDouble().toInt())
                }
            }else if(ty == java.lang.Long::class.java){
                val r=json.opt(field.name)
                if(r!=null){
                    if(r is Long) field.set(obj,r)
                    else if(r is Number )field.set(obj,r.toLong())
                    else if(r is String && r.isNotEmpty() ) field.set(obj, r.toDouble().toLong())
                }
            }else if(ty == java.lang.Long.TYPE){
                val r=json.opt(field.name)
                if(r!=null){
                    if(r is Long) field.setLong(obj,r)
                    else if(r is Number ) field.setLong(obj,r.toLong())
                    else if(r is String && r.isNotEmpty() ) field.setLong(obj, r.toDouble().toLong())
                }
            }else if(ty == java.lang.Double::class.java){
                val r=json.opt(field.name)
                if(r!=null ){
                    if(r is Double) field.set(obj,r)
                    else if(r is Number) field.set(obj,r.toDouble())
                    else if(r is String && r.isNotEmpty()) field.set(obj,r.toDouble())
                }
            }else if(ty == java.lang.Double.TYPE){
                val r=json.opt(field.name)
                if(r!=null ){
                    if(r is Double) field.setDouble(obj,r)
                    else if(r is Number ) field.setDouble(obj,r.toDouble())
                    else if(r is String && r.isNotEmpty()) field.setDouble(obj,r.toDouble())
                }
            }else if(ty == HashMap::class.java){//map类型是否支持key可能有多种类型
                // Requires the value, or the declared type when the value is null, to be exactly
                // HashMap with both type arguments given. A null field first gets a new HashMap.
                val genericType=field.genericType
                if(genericType is ParameterizedType ){
                    if(genericType.actualTypeArguments.size>1){
                        if(o==null){//创建泛型容器
                            val map= HashMap<String,Any>()
                            o=map
                            field.set(obj,o)
                        }
                        // The value type argument must be a plain class such as String or a bean,
                        // because the cast fails for nested generic types.
                        val type= genericType.actualTypeArguments[1] as Class<*>?
                        val j=json.optJSONObject(field.name)
                        if(type!=null && j!=null)
                            jsonToObj( j, o as HashMap<String,Any>, type )
                    }
                }
            }else if(ty == Boolean::class.javaPrimitiveType){
                val r=json.opt(field.name)
                if(r!=null ){
                    if(r is Boolean)field.setBoolean(obj,r)
                    else if(r is Number ) field.setBoolean(obj,r!=0)
                    else if(r is String && r.isNotEmpty() ) field.setBoolean(obj,r.toBoolean())
                }
            }else if(ty == java.util.ArrayList::class.java || ty == List::class.java){//list的元素可能有多种类型
                // Elements are appended to any list already present, so filling the same object
                // twice duplicates them. A null field first gets a new ArrayList, and a missing
                // key leaves the list unchanged.
                val genericType=field.genericType
                if(genericType is ParameterizedType ){//是否是泛型

                    if(o==null){//创建泛型容器
                        val list=ArrayList<Any>()
                        o=list
                        field.set(obj,o)
                    }

                    val array=json.optJSONArray(field.name)
                    jsonToObj(array, o as ArrayList<Any>, genericType.actualTypeArguments[0] as Class<*> )
                }
            }else {//引用类型
                // A null field gets a new instance of its declared type even when json lacks the
                // key. optJSONObject then returns null and the recursive call returns at once,
                // leaving that default instance.
                if(o==null) {//引用类型为空,则创建一个实例
                    //创建对象

                    o=field.type.newInstance()
                    field.set(obj,o)
                }
                val subJson=json.optJSONObject(field.name)
                jsonToObj( subJson, o )
            }
        }

        return obj
    }
}
