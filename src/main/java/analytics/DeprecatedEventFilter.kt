/*
 * Holds shared, mutable sets of deprecated event names and per-event deprecated parameter lists.
 * loadDeprecatedEvents fills them from a JSON string taken off the object that i_2.k returns.
 * removeDeprecatedEvents then drops matching events from a caller's list. Filtering removes
 * nothing unless enabled is true and a load has already added names.
 */
package analytics

import com.facebook.appevents.c_2
import com.facebook.e_2
import com.facebook.internal.i_2
import com.facebook.internal.q_2
import org.json.JSONArray
import org.json.JSONObject

internal object DeprecatedEventFilter {
    @JvmField
    val deprecatedParamConfigs:ArrayList<DeprecatedEventConfig> = ArrayList()
    @JvmField
    val deprecatedEvents:HashSet<String> = hashSetOf()
    @JvmField
    var enabled=false
    @JvmStatic
    fun removeDeprecatedEvents(events:ArrayList<c_2>){
        // When n5.a_2.b returns true for this class, the list is returned untouched.
        if(n5.a_2.b(DeprecatedEventFilter::class.java)){
            return
        } 
        try{
            if(!enabled){
                return
            }
            // Removing through the iterator changes the list safely while walking it, e.g. [A,B,A]
            // with {A} leaves [B].
            val iterator=events.iterator()
            while (iterator.hasNext()){
                if(deprecatedEvents.contains(iterator.next().e)){
                    iterator.remove()
                }
            }
        }
        catch (e:Throwable){
            n5.a_2.a(e,DeprecatedEventFilter::class.java)
        }
    }
    /**
     * Loads are serialised on this object; removeDeprecatedEvents takes no lock.
     */
    @Synchronized
    fun loadDeprecatedEvents(){
        if(n5.a_2.b(this)){
            return
        } 
        try{
            val appSettings=i_2.k(e_2.b(),false)?:return
            val jsonStr=appSettings.k?:return
            if(jsonStr.isEmpty()){
                return
            }
            val json=JSONObject(jsonStr)
            // Only the parameter configs are cleared before a load; names added to
            // deprecatedEvents by earlier loads stay.
            deprecatedParamConfigs.clear()
            val iterator=json.keys()
            while (iterator.hasNext()){
                val key=iterator.next()
                // getJSONObject throws JSONException for a non-object value; the empty Exception
                // catch ends the load there, keeping keys already applied.
                val eventJson=json.getJSONObject(key)
                if(eventJson==null){
                    continue
                }
                val isDeprecatedEvent=eventJson.optBoolean("is_deprecated_event")
                if(isDeprecatedEvent){
                    deprecatedEvents.add(key)
                }
                else{
                    // Without a deprecated_param array the config keeps an empty list; with one,
                    // the list becomes q_2.e's result for it.
                    val eventArray:JSONArray?=eventJson.optJSONArray("deprecated_param")
                    var paramList:ArrayList<String> = arrayListOf()
                    val deprecatedEventConfig=DeprecatedEventConfig()
                    deprecatedEventConfig.eventName=key
                    deprecatedEventConfig.deprecatedParams=paramList
                    if(eventArray!=null){
                        paramList=q_2.e(eventArray)
                        deprecatedEventConfig.deprecatedParams=paramList
                    }
                    deprecatedParamConfigs.add(deprecatedEventConfig)
                }
            }
        }
         catch (e:Exception){}
        catch (e:Throwable){
            n5.a_2.a(e,this)
        }
    }

    data class DeprecatedEventConfig( 
        var eventName:String?=null,
        var deprecatedParams:ArrayList<String>?=null,
    )
}
