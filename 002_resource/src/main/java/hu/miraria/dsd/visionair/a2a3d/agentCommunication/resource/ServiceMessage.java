/*
 * Lets a client shut the agent down with a POST to the stop path. The handler builds its reply,
 * starts a separate thread that waits a second and then calls A2A3D.stop(), and returns at once.
 * This way the reply can reach the client before the agent stops.
 */
package hu.miraria.dsd.visionair.a2a3d.agentCommunication.resource;

import hu.miraria.dsd.visionair.a2a3d.A2A3D;
import hu.miraria.dsd.visionair.a2a3d.agentCommunication.AgentResponseString;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/service")
@Produces ("application/json;charset=UTF-8")
public class ServiceMessage 
{
    private static Logger logger = LoggerFactory.getLogger( ServiceMessage.class );
    
    
    @POST
    @Path("/stop")
    public AgentResponseString agentStop (
            @Context HttpServletResponse response )
    {
        logger.debug( "agentStop is running" );
        
        AgentResponseString retval = new AgentResponseString();
        retval.content = "The A2A3D agent is going to stop";
        
        Thread stopThread = new Thread (new StopThread());
        stopThread.start();
        
        return retval;
    }
    
    
    private class StopThread implements Runnable{
        @Override
        public void run() {
            try {
                // short delay so the response can be sent before the agent stops
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // If the sleep is interrupted, the delay is cut short but the agent is still
                // stopped.
                logger.debug( ex.toString() );
            }
            A2A3D.stop();
        }
        
    }
}
