/*
 * Serializes any object to a JSON string through one shared Jackson ObjectMapper, either indented
 * or compact.
 */
package util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectConverter {

    /**
     * Shared by both methods; a configured ObjectMapper can be reused across threads.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public static String ObjectToPretty(Object object) throws JsonProcessingException {

        // The default pretty printer gives indented, multi-line output.
        String result = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
        return result;

    }

    public static String ObjectToRaw(Object object) throws JsonProcessingException {

        String result = mapper.writeValueAsString(object);
        return result;

    }
}
