/*
 * Declares a User model and its Address type, marking which fields are exposed to queries and
 * which one is a reference.
 */
import com.ixvirex.openplatform.core.DroiExpose;
import com.ixvirex.openplatform.core.DroiQueryAnnotation;
import com.ixvirex.openplatform.core.DroiReference;

@DroiQueryAnnotation
public class User {
	@DroiExpose
	String name;
	@DroiExpose
	Address address;
	@DroiReference
	User friend;
	int age;
}

@DroiQueryAnnotation
class Address {
	@DroiExpose
	String city;
	@DroiExpose
	String street;
}
