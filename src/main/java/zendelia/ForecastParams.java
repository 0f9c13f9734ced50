/*
 * Builds a filter list named after a scope. The public constructor selects the "all" scope, which
 * gets a forecast-days filter of 7 before addUserSource(0) is applied.
 */
package zendelia;

public final class ForecastParams extends FilterList {
   public ForecastParams() {
      this("all");
      this.addUserSource((byte)0);
   }

   private ForecastParams(String scope) {
      this.setScope(scope);
   }

   // "current" carries no forecast days; any other scope defaults to 7 days
   private void setScope(String scope) {
      this.name = scope;
      if (this.name.equalsIgnoreCase("current")) {
         // Switching to "current" drops any forecast-days filter already present.
         this.removeFilterByKey("forecast-days");
      } else if (this.indexOf("forecast-days") == -1) {
         if (this.name.equalsIgnoreCase("current")) {
            this.setScope("all");
         }
         this.putFilter(new KeyValueAttribute("forecast-days", String.valueOf(7)));
      }

   }
}
