/*
 * Reads SNMP MIB variables for properties and converts the raw text by mapping, factor, offset or
 * scaling according to the property type; setValue writes values back by reversing that
 * conversion. The first build overload adds one property, gated by an optional build expression
 * over its raw value. The second builds one container per row of an SNMP table and fills
 * sub-properties from row values chosen by ValueSetter functions. Delta properties keep the last
 * absolute reading in the model container's dictionary, so each read depends on the one before it.
 * handleTrap handles only traps the base handler leaves unhandled.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ContainerImplementation;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.SubProperty;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;
import cmf.psm.v1.moduleif.dto.ValueSetter;

import java.math.BigInteger;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Liest und setzt Property-Werte über SNMP-MibVariablen.
 *
 * - Offset, Faktor und Mapping werden beim Lesen und Setzen umgerechnet.
 * - Wenn eine Property vom Typ Delta ist, wird der Delta-Wert zum zuletzt
 * gelesenen Wert gebildet.
 */
public class PropertyRequester extends AbstractPropertyHandler implements Exportable {

  private static final Logger LOGGER = Logger.getLogger(PropertyRequester.class.getName());

  public PropertyRequester(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
  }

  public ModelContainer build(long agentId, ModelContainer device,
          PropertyImplementation impl, PropertyType type,
          PropertyTypeBrowser typeBrowser, String params) {
    // Implementations not marked as build properties are never built here and yield null.
    if (impl.isBuildProperty()) {
      boolean build = false;
      boolean setValue = false;
      String value = "";
      if (impl.getBuildExpression() == null) {
        build = true;
      } else {
        // The raw value is read with model container id 0; with no build expression the property
        // is added without any value.
        value = getRawValue(agentId, 0, impl);
        if (deviceHandler.evaluate(impl.getBuildExpression(), value)) {
          build = true;
          setValue = true;
          // Only a value that passed the expression is converted and stored.
          value = convertRawValue2Value(impl, value);
        }
      }
      if (build) {
        List<ModelContainer> parentList = buildParentContainers(device, type, typeBrowser);
        ModelContainer ret = null;
        // Every parent receives the property, and the container returned is the one added to the
        // last parent, or null when the list is empty.
        for (ModelContainer parent : parentList) {
          if (setValue) {
            ret = parent.addPropertyWithValue(impl.getPropertyName(), value);
          } else {
            ret = parent.addProperty(impl.getPropertyName());
          }
        }
        return ret;
      }
    }
    return null;
  }

  public ModelContainer build(long agentId, ModelContainer device,
          ContainerImplementation impl, PropertyType type,
          PropertyTypeBrowser typeBrowser, String params) {
    ModelContainer ret = null;
    String[] mibVariableNameList = impl.getMibVariableNameListAsStringArray();
    // A null name list builds one plain container and skips SNMP entirely.
    if (mibVariableNameList == null) {
      // Container ohne MibVariablen
      return buildParentContainer(device, type, typeBrowser).addContainer(impl.getPropertyName());
    }
    MibTable mibTable = agentHandler.getSnmpTable(agentId, mibVariableNameList);
    // One container is built for each table row that passes the build expression; ret ends as the
    // last one built, or null if no row passed.
    for (MibVariableList mibVar : mibTable.getMibVarLists()) {
      ValueSetter buildContainerExpr = impl.getBuildExpression();
      boolean buildContainer = false;
      // A missing or invalid expression builds the row unconditionally, while a null value from
      // the row makes the expression fail.
      if (buildContainerExpr == null || !buildContainerExpr.isValid()) {
        buildContainer = true;
      } else {
        String exprValue = getValue(mibVar, buildContainerExpr);
        if (exprValue != null && deviceHandler.evaluate(buildContainerExpr.getBuildExpression(), exprValue)) {
          buildContainer = true;
        }
      }
      if (buildContainer) {
        ModelContainer parent = buildParentContainer(device, type, typeBrowser);
        String containerInstance = getValue(mibVar, impl.getInstance());
        ModelContainer container;
        // The instance taken from the row tells containers of different rows apart; with no
        // instance a plain container is added.
        if (containerInstance != null) {
          container = parent.addContainerWithInstance(impl.getPropertyName(), containerInstance);
        } else {
          container = parent.addContainer(impl.getPropertyName());
        }
        for (SubProperty subProperty : impl.getListSubProperty()) {
          ValueSetter buildPropertyExpr = subProperty.getBuildExpression();
          boolean buildSubProperty = false;
          if (buildPropertyExpr == null || !buildPropertyExpr.isValid()) {
            buildSubProperty = true;
          } else {
            String exprValue = getValue(mibVar, buildPropertyExpr);
            if (exprValue != null && deviceHandler.evaluate(buildPropertyExpr.getBuildExpression(), exprValue)) {
              buildSubProperty = true;
            }
          }
          if (buildSubProperty) {
            String subPropertyName = subProperty.getPropertyName();
            String value = getValue(mibVar, subProperty.getValue());
            // A sub-property whose row value is null is still added, only without a value.
            if (value != null) {
              container.addPropertyWithValue(subPropertyName, value);
            } else {
              container.addProperty(subPropertyName);
            }
          }
        }
        ret = container;
      }
    }
    return ret;
  }

  /**
   * The ValueSetter's function picks which part of the row to return, using its parameters as
   * column or OID positions; a null or invalid setter, or any other function, gives null.
   */
  private static String getValue(MibVariableList mibVar, ValueSetter valueSetter) {
    if (valueSetter != null && valueSetter.isValid()) {
      switch (valueSetter.getFunction()) {
        case getValue:
          return mibVar.getValue(valueSetter.getParam1());
        case getOid:
          return mibVar.getOidString(valueSetter.getParam1());
        case getOidFromStart:
          return mibVar.getOidFromStart(valueSetter.getParam1(), valueSetter.getParam2());
        case getOidFromEnd:
          return mibVar.getOidFromEnd(valueSetter.getParam1(), valueSetter.getParam2());
        default:
          break;
      }
    }
    return null;
  }

  public String getValue(long agentId, long modelContainerID,
          String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
    if (impl != null) {
      String value = getRawValue(agentId, modelContainerID, impl);
      return convertRawValue2Value(impl, value);
    }
    return null;
  }

  private String convertRawValue2Value(PropertyImplementation impl, String value) {
    String factor = impl.getFactor();
    String offset = impl.getOffset();
    // The mapping is looked up once before the type switch. Integer and Float use it only when it
    // is non-empty and differs from the raw text; otherwise they fall through to the numeric
    // conversion.
    String mapValue = impl.getMappingValue(value);
    switch (impl.getType()) {
      case EnumString: {
        return mapValue;
      }
      case Integer: {
        if (mapValue != null && !mapValue.isEmpty() && !mapValue.equals(value)) {
          return mapValue;
        }
        // Example: raw "7", factor "2.5", offset "3". iv *= 2.5 narrows 17.5 to 17, then adding 3
        // gives "20".
        int iv = getIntValue(value);
        if (factor != null && !factor.isEmpty()) {
          iv *= getDoubleValue(factor);
        }
        if (offset != null && !offset.isEmpty()) {
          iv += getIntValue(offset);
        }
        return Integer.toString(iv);
      }
      case Float: {
        if (mapValue != null && !mapValue.isEmpty() && !mapValue.equals(value)) {
          return mapValue;
        }
        // Example: raw "7", factor "0.5", offset "1" gives 3.5 + 1, returned as "4.5".
        double dv = getDoubleValue(value);
        if (factor != null && !factor.isEmpty()) {
          dv *= getDoubleValue(factor);
        }
        if (offset != null && !offset.isEmpty()) {
          dv += getDoubleValue(offset);
        }
        return Double.toString(dv);
      }
      case Percent: {
        // Example: raw "250" gives "2.5"; setValue multiplies by 100 to reverse this.
        return Double.toString(getDoubleValue(value) / 100.0);
      }
      case Promille: {
        return Double.toString(getDoubleValue(value) / 1000.0);
      }
      case EnumMibString: {
        return value;
      }
      default:
        return value;
    }
  }

  /**
   * Empty, null or unparsable text becomes 0 after an INFO log entry, so a bad number reads as
   * zero instead of failing.
   */
  private static int getIntValue(String value) {
    if (value != null && !value.isEmpty()) {
      try {
        return Integer.parseInt(value);
      } catch (NumberFormatException ex) {
        LOGGER.log(Level.INFO, "Exception: {0}", ex);
      }
    }
    return 0;
  }

  private static double getDoubleValue(String value) {
    if (value != null && !value.isEmpty()) {
      try {
        return Double.parseDouble(value);
      } catch (NumberFormatException ex) {
        LOGGER.log(Level.INFO, "Exception: {0}", ex);
      }
    }
    return 0;
  }

  private String getRawValue(long agentId, long modelContainerID, PropertyImplementation impl) {
    // The instance part of the request is derived from the implementation and the model container
    // id.
    MibVariable value = agentHandler.getSnmpVal(agentId,
            impl.getMibVariableName(),
            getInstance(impl, modelContainerID));
    switch (impl.getType()) {
      case EnumString:
      case Integer:
      case Float:
      case Percent:
      case Promille:
      case EnumInt:
      case String:
      case Counter:
      case IpAddress:
        // These types return the variable's plain string value; any conversion happens later in
        // convertRawValue2Value.
        return value.getValue();
      case Time:
        // Time values are read as a long and turned into a time string by the agent handler.
        return agentHandler.calcSystemTime(agentId, value.getLongValue());
      case Delta: {
        // Deltawert ermitteln (Absolutwert im ModelContainer-Dict schreiben/lesen)
        ModelContainerContents part = deviceHandler.getModelContainer(modelContainerID).getModelContainerContents();
        // Example: stored 4294967290, new reading 5. The difference -4294967285 is negative, so
        // 0x100000000 (2^32) is added, which gives 11 across the 32-bit wrap.
        if (part.hasDictValue("AbsoluteValue")) {
          BigInteger bi = value.getBigIntegerValue();
          // <next> - <before>
          bi = bi.subtract(part.getDictValueAsBigInteger("AbsoluteValue"));
          if (bi.signum() < 0) {
            bi = bi.add(new BigInteger("100000000", 16));
          }
          // The new reading becomes the baseline for the next call and is saved through the device
          // handler.
          part.setDictValue("AbsoluteValue", value.getBigIntegerValue());
          deviceHandler.setModelContainerDict(part);
          return bi.toString();   // delta value
        } else {
          // 1. Aufruf
          part.setDictValue("AbsoluteValue", value.getBigIntegerValue());
          deviceHandler.setModelContainerDict(part);
          // The first read only records a baseline and returns an empty string.
          return "";
        }
      }
      case HexString:
      case MacAddress:
        return value.getHexStrValue();
      case EnumMibString:
        return value.getEnumStrValue();
      default:
        break;
    }
    // Types not listed above read as an empty string.
    return "";
  }

  public void setValue(long agentId, long modelContainerID,
          String propertyType, String value, PropertyImplementation impl) {
    if (impl != null) {
      String offset = impl.getOffset();
      String factor = impl.getFactor();
      switch (impl.getType()) {
        case EnumString:
          // EnumString values are mapped back from the display value to the value the MIB expects.
          value = impl.getMappingSetValue(value);
          break;
        // The write path reverses the read path: the offset is subtracted first, then the value is
        // divided by the factor. This mirrors the read order of multiply-then-add. A factor that
        // parses as 0 turns the int conversion of infinity into Integer.MAX_VALUE. A value that is
        // not a number is rejected with a NumberFormatException, so nothing is written.
        case Integer: {
          int iv = Integer.parseInt(value);
          if (offset != null && !offset.isEmpty()) {
            iv -= getIntValue(offset);
          }
          if (factor != null && !factor.isEmpty()) {
            iv = (int) (iv / getDoubleValue(factor));
          }
          value = Integer.toString(iv);
          break;
        }
        case Float: {
          // Example: "4.5" with offset "1" and factor "0.5" gives (4.5 - 1) / 0.5, written as
          // "7.0", which reverses the read example.
          double dv = Double.parseDouble(value);
          if (offset != null && !offset.isEmpty()) {
            dv -= getDoubleValue(offset);
          }
          if (factor != null && !factor.isEmpty()) {
            dv /= getDoubleValue(factor);
          }
          value = Double.toString(dv);
          break;
        }
        case Percent: {
          // Example: "2.5" is written as "250.0".
          value = Double.toString(Double.parseDouble(value) * 100.0);
          break;
        }
        case Promille: {
          value = Double.toString(Double.parseDouble(value) * 1000.0);
          break;
        }
        default:
          break;
      }
      // A null value skips the SNMP write entirely.
      if (value != null) {
        agentHandler.setSnmpVal(agentId,
                impl.getMibVariableName(),
                getInstance(impl, modelContainerID),
                value);
      }
    }
  }

  @Override
  public Trap handleTrap(long agentId, long deviceId,
          long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
    // A non-null result from the base handler takes precedence, and this class then does nothing
    // more.
    Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
    if (ret != null) {
      return ret;
    }
    String trapName;
    // The assignment inside the condition captures the trap name. Null is returned when there is
    // no definition, no name, or the trap's OID does not match.
    if (trapDefinition == null || (trapName = trapDefinition.getTrapName()) == null || trapName.isEmpty()
            || !trap.matchesTrapOid(agentHandler.resolveMibName(agentId, trapName))) {
      return null;
    }

    // The message is the definition's text with the trap's variables substituted.
    trap.setMessage(replaceTrapvariables(trapDefinition.getMessage(), trap));
    String propertyName = trapDefinition.getComponentPropertyName();
    if (propertyName != null && !propertyName.isEmpty()) {
      // The component is searched for by property name beneath the device container.
      long componentId = deviceHandler.searchModelContainerId(deviceModelContainerId, propertyName);
      trap.setComponentId(componentId);
    }
    String propertyList = trapDefinition.getReloadPropertyName();
    if (propertyList != null) {
      // The reload list is comma-separated, each non-empty entry is trimmed, and each one adds one
      // container to reload.
      for (String propertyToBeReloaded : propertyList.split(",")) {
        if (propertyToBeReloaded != null && !propertyToBeReloaded.isEmpty()) {
          propertyToBeReloaded = propertyToBeReloaded.trim();
          long componentId = deviceHandler.searchModelContainerId(deviceModelContainerId, propertyToBeReloaded);
          trap.addReloadMc(componentId);
        }
      }
    }
    return trap;
  }

}
