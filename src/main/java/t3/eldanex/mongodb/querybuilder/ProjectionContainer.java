/*
 * Component model registered under type "ProjectionContainer" at version 1; createComponent builds
 * a ProjectionContainer2 widget from the arguments, and the Map constructor hands stored values to
 * ComponentModel.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.components.ComponentModel;
import t3.utils.components.ComponentWidget;

public class ProjectionContainer extends ComponentModel {
   public ProjectionContainer() {
   }

   public ProjectionContainer(Map map) {
      super(map);
   }

   public int getVersion() {
      return 1;
   }

   public String getType() {
      return "ProjectionContainer";
   }

   public ProjectionContainer2 createProjectionWidget(ArgumentMap arguments) {
      return new ProjectionContainer2(this, arguments);
   }

   public ComponentWidget createComponent(ArgumentMap arguments) {
      return this.createProjectionWidget(arguments);
   }
}
