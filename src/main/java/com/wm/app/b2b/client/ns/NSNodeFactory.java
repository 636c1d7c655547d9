package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 *	The factory class to register and create NSNode objects.
 *	This class is used by the Client APIs.
 *
 *
 */
public final class NSNodeFactory {

	/**
	 * Used for the singleton "instance".
	 */
	public static NSNodeFactory getInstance() {
		// The whole check runs under the class lock, so the inner null test adds nothing; defaults
		// are registered before any other thread can see the instance.
		synchronized(NSNodeFactory.class) {
			if (instance == null) {
				if (instance == null) {
					instance = new NSNodeFactory();
					instance.registerDefaultNSNodes();
				}
			}
		}
		return instance;
	}

	/**
	 *	The singleton instance
	 */
	private static NSNodeFactory instance = null;

	/**
	 * 	The Map from NSType values to NSNode class names.
	 */
	private Map nsTypesAndNSNodes = new HashMap();

	/**
	 *	The default NSNode factory class
	 */
	private String defaultNSNode = null;

	/**
	 *	The default Service factory
	 */
	private String defaultNSService = null;

	/**
	 *	class loader used to load the NSNode classes
	 */
	private ClassLoader classLoader = getClass().getClassLoader();

	/**
	 *	Register the default NSNode and NSService classes for the NSNodeFactory.
	 */
	private void registerDefaultNSNodes() {

		// InterfaceX
		register(NSInterface.TYPE, "com.wm.app.b2b.client.ns.ClientInterface");
		// AdapterService
		register(NSServiceType.create("AdapterService", "unknown"), "com.wm.app.b2b.client.ns.ClientPlugInService");
		// Several type variants map to one class, because lookup uses the exact type value.
		register(NSServiceType.create("AdapterService", "default"), "com.wm.app.b2b.client.ns.ClientPlugInService");

		register(NSServiceType.create("flow", "default"), 
				"com.wm.app.b2b.client.ns.LazyClientFlowService");
		register(NSServiceType.create("flow", "webservice"), 
				"com.wm.app.b2b.client.ns.LazyClientFlowService");
		register(NSServiceType.create("flow", "unknown"), 
				"com.wm.app.b2b.client.ns.LazyClientFlowService");
        register(NSServiceType.create("flow", "PointToPointIntegration"),
        		"com.wm.app.b2b.client.ns.LazyClientFlowService");
        
		// Services
		registerDefaultService("com.wm.app.b2b.client.ns.ClientService");
		// RecordX
		register(NSRecord.TYPE, "com.wm.app.b2b.client.ns.ClientRecord");
		// SchemaX
		register(NSSchema.TYPE, "com.wm.app.b2b.client.ns.ClientSchema");

        // Triggers
        register(NSTriggerType.create("broker-trigger"), "com.wm.app.b2b.client.ns.ClientBrokerTrigger");
        register(NSTriggerType.create("jms-trigger"), "com.wm.app.b2b.client.ns.ClientJMSTrigger");
		
		// Web Services
		register(NSWSDescriptor.TYPE, "com.wm.app.b2b.client.ns.ClientWebServiceDescriptor");

		// Default NSNode
		registerDefault("com.wm.app.b2b.client.ns.ClientPlugInNode");
	}

	/**
	 *	Constructor.
	 */ 
	private NSNodeFactory() {
	}

	/**
	 *	Optional. Sets the class loader used to load NSNode classes.
	 */
	public void registerClassLoader(ClassLoader aClassLoader) {
		// Affects only classes loaded afterwards; earlier nodes are unchanged.
		classLoader = aClassLoader;
	}

	/**
	 *	Register NSNode type (NSTypes) and Node class
	 */
	public boolean register(NSType nodeType, String nsNodeClassName) {
		// A later registration for the same type value replaces the earlier one.
		nsTypesAndNSNodes.put(nodeType.getValue(), nsNodeClassName);
		return true;
	}

	/**
	 *	Register default NSNode class
	 */
	public void registerDefault(String anNSNodeClassName) {
		defaultNSNode = anNSNodeClassName;
	}

	/**
	 *	Register default NSService class
	 */
	public void registerDefaultService(String anNSNodeClassName) {
		defaultNSService = anNSNodeClassName;
	}

	public NSNode create(NSType nsType, Namespace aNamespace, Values aValues, ContextWrapper aContextWrapper) {
		if (nsType == null) {
			System.out.println("ASSERT in NSNodeFactory.create(): NSType is null.");
			return null;
		}

		String className = null;
		// Lookup order: an exact registration, then the default service class for any service
		// type, then the default node class.
		if (nsTypesAndNSNodes.containsKey(nsType.getValue())) {
			className = (String)nsTypesAndNSNodes.get(nsType.getValue());
		} else if(nsType instanceof NSServiceType)
			className = defaultNSService;
		else
			className = defaultNSNode;

		return create(className, aNamespace, aValues, aContextWrapper);
	}

	/**
	 *	Use the classloader variable to create the new NSNode object.
	 */
	private NSNode create(String nsNodeClassName, Namespace aNamespace, Values aValues, ContextWrapper aContextWrapper) {
		if (nsNodeClassName == null) {
			System.out.println("ASSERT in NSNodeFactory.create(): nsNodeClassName is null.");
			return null;
		}

		try {
			Class nsNodeClass = classLoader.loadClass(nsNodeClassName);
			Class[] parameterTypes = new Class[3];
			parameterTypes[0] = Namespace.class;
			parameterTypes[1] = Values.class;
			parameterTypes[2] = ContextWrapper.class;
			// Each node class must declare a static create(Namespace, Values, ContextWrapper);
			// getDeclaredMethod does not find inherited ones.
			Method factoryMethod = nsNodeClass.getDeclaredMethod("create", parameterTypes);

			// --- create parameters
			Object[] parameters = new Object[3];
			parameters[0] = aNamespace;
			parameters[1] = aValues;
			parameters[2] = aContextWrapper;

			// --- generate the NSNode from the factoryMethod
			return (NSNode) factoryMethod.invoke(null, parameters);

		} catch (ClassNotFoundException e) {
            // Every reflective failure, including an exception thrown by create itself, ends in a
            // silent null.
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

}
