/*
 * Reports the virtual IP addresses of VRRP routers that are active, enabled and currently master,
 * as one comma-separated list of quoted addresses. build attaches that list as a property under
 * the device's "Agent" container, and getValue returns it on request; both gather it through
 * getVrrpVirtualIps. That method reads two SNMP tables and joins each address row to its router
 * row by their shared index. handleTrap handles the new-master trap itself and passes any other
 * trap to the base handler.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Oid;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

import java.util.List;

/**
 * Requester for the VRRP virtual IP addresses.
 */
public class PropertyHandlerVrrp extends AbstractPropertyHandler implements Exportable {

  /**
   * The three router columns are requested in this order, which fixes the column indexes 0, 1 and
   * 2 read in getVrrpVirtualIps.
   */
  private static final MibVariableDeclaration vrrpOperRowStatus = declareMibVariable("vrrpOperRowStatus");
  private static final MibVariableDeclaration vrrpOperState = declareMibVariable("vrrpOperState");
  private static final MibVariableDeclaration vrrpOperAdminState = declareMibVariable("vrrpOperAdminState");
  private static final MibVariableDeclaration vrrpAssoIpAddrRowStatus = declareMibVariable("vrrpAssoIpAddrRowStatus");

  private static final String VirtualIpAddresses = declarePropertyType("VirtualIpAddresses");

  private static final TrapDeclaration vrrpTrapNewMaster = declareTrap("vrrpTrapNewMaster");

  public PropertyHandlerVrrp(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
    setDescription("FSM_DESCR_VRRP_STD");
    setStep("Start");
  }

  public ModelContainer build(long agentId, ModelContainer device,
          PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
    // An empty list means no router qualified, and then nothing is built and null is returned.
    String vips = getVrrpVirtualIps(agentId);
    if (!vips.isEmpty()) {
      // The property goes on the device's Agent container, not on the device container itself.
      ModelContainer agent = device.getProperty("Agent");
      return agent.addPropertyWithValue(VirtualIpAddresses, vips);
    }
    return null;
  }

  public String getValue(long agentId, long modelContainerID,
          String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
    if (propertyType.equals(VirtualIpAddresses)) {
      String vips = getVrrpVirtualIps(agentId);
      if (!vips.isEmpty()) {
        return vips;
      }
    }
    return null;
  }

  private String getVrrpVirtualIps(long agentId) {
    // Column order here sets the indexes below: 0 is the row status, 1 the operational state, 2
    // the admin state.
    MibTable virtualIfTable = agentHandler.getSnmpTable(agentId,
            new String[]{
              vrrpOperRowStatus.name,
              vrrpOperState.name,
              vrrpOperAdminState.name
            });
    MibTable virtualIpTable = agentHandler.getSnmpTable(agentId, new String[]{vrrpAssoIpAddrRowStatus.name});

    StringBuilder sb = new StringBuilder();
    
    // Each address row belongs to the router whose index (ifIndex, VRID) stands before the four
    // address parts of its OID, so a router may have any number of addresses.
    for (int i=0; i<virtualIfTable.size(); i++) {
      MibVariableList virtualIf = virtualIfTable.getMibVarLists().get(i);
      for (MibVariableList virtualIp : virtualIpTable.getMibVarLists()) {
        if (!virtualIp.getOidFromEnd(0, 6, 2).equals(virtualIf.getOidFromEnd(0, 2))) {
          continue;
        }

        // The router's columns are read inside the inner loop, once for every address row that
        // matches it.
        int rowStatus = virtualIf.getIntValue(0);
        int operState = virtualIf.getIntValue(1);         // 1: Init   2: Backup   3: Master
        int operAdminState = virtualIf.getIntValue(2);    // 1: Enabled   2: Disabled

        // A router counts only when its row status is 1, it is master (3) and its admin state is
        // enabled (1); each of its addresses must also have row status 1.
        if (rowStatus == 1 && operState == 3 && operAdminState == 1) {
          int status = virtualIp.getIntValue(0);
          if (status == 1) {
            // the last four OID parts are the virtual IP address
            Oid ipOid = virtualIp.getOid(0);
            int ipOidLen = ipOid.getSize();
            // subOid(len - 4, len) keeps the last four OID parts, so for an OID of 20 parts it
            // takes parts 16 to 19.
            String virtualIpAddress = ipOid.subOid(ipOidLen - 4, ipOidLen).toString();
            // A comma goes only between entries, so two addresses a and b give "a","b" with each
            // address in double quotes.
            if (sb.length() > 0) {
              sb.append(",");
            }
            sb.append("\"");
            sb.append(virtualIpAddress);
            sb.append("\"");
          }
        }
      }
    }
    return sb.toString();
  }
  
  @Override
  public Trap handleTrap(long agentId, long deviceId,
          long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
    // resolveMibName turns the declared trap name into the OID for this agent, which the trap is
    // compared against.
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, vrrpTrapNewMaster.name))) {
      trap.setMessage("PSM_TRAP_VRRP_NEW_MASTER");
      // A new master changes which addresses qualify, so the whole device container is marked for
      // reload.
      trap.addReloadMc(deviceModelContainerId);
      return trap;
    } else {
      return super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
    }
  }

}
