/*
 * Makes a device signal itself over HiDiscovery when its Signal property is set to "Triggered".
 * Each trigger schedules a repeating task on one static Timer shared by all handler instances. The
 * task calls the agent handler every two seconds and cancels itself once the ten-second window has
 * passed.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;

import java.util.Timer;
import java.util.TimerTask;

public class PropertyHandlerSignalHiDiscovery extends AbstractPropertyHandler implements Exportable{
	
	
	private final static String TRIGGERED = "Triggered";
	
	private static final String SIGNAL = declarePropertyType("Signal");
	
	protected static final long TRIGGER_DELAY = 10000;
	protected static final long TRIGGER_INTERVAL = 2000;
	
	/**
	 * One static Timer means one background thread runs the signal tasks of all devices, one after
	 * another.
	 */
	private static final Timer TIMER = new Timer();
	
	  /**
     * Constructor
     */
    public PropertyHandlerSignalHiDiscovery(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
        super(agentHandler, deviceHandler);
        
        setDescription("PSM_SIGNAL");
        setStep("Start");
		
    }
    
    @Override
    public void setValue(final long agentId, final long modelContainerID, String propertyType, String value,
    		PropertyImplementation impl) {
    	
    	// Any other property or value is ignored.
    	if (propertyType.equals(SIGNAL) && value.equals(TRIGGERED)) {
    		
    		final long curr = System.currentTimeMillis();
    		
    		// Runs about 1, 2001, 4001, 6001 and 8001 ms after the trigger. The run near 10001 ms
    		// sees more than 10000 ms elapsed and cancels, so a trigger usually gives five
    		// signals. A second trigger within that window starts its own, overlapping task.
    		TIMER.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				if(System.currentTimeMillis()-curr > TRIGGER_DELAY){
    					cancel();
					} else {
						// actually signal the device; a failed call must not end the shared timer thread
						try {
							agentHandler.hiDiscoverySignal(agentId);
						} catch (RuntimeException e) {
							// the next interval signals again, as after a call that returns false
						}
					}
    			}
		    },1,TRIGGER_INTERVAL);
    	}
    	
    	
    }


}
