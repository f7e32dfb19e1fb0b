/*
 * Console menu for silo match queries. The connection constructor creates the MatchQuery and reads
 * the silo id and name maps from it. init then builds an OptionMenuTest over those maps and copies
 * its SearchSpec into the shared MatchOptions through buildOption. setMatchOptions reruns that
 * option menu and copies the spec again, so later searches use the latest choices. Each search
 * sets the attribute descriptor it needs before calling the server and prints every result.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.match.Match;
import com.eltelor.dts.client.match.MatchOptions;
import com.eltelor.dts.client.match.MatchQuery;
import com.eltelor.dts.client.match.MatchType;
import com.eltelor.dts.client.match.Silo;
import com.eltelor.dts.transfer.MatchHandler;
import com.eltelor.matchpack.client.SearchSpec;
import com.eltelor.matchpack.test.OptionMenuTest;

import java.util.Map;

public class MatchMenuTest extends MenuTest{
	private static final String[] mainItems = {
					"get all Silos", 
					"find concept by Silo", 
					"search Silo",
					"set MatchSpec",
					"get MatchSpec"
	};
	private static final String[] testMainItems = {
					"getAllSilos", 
					"findConceptsWithSiloMatching", 
					"siloSearch",
					"setMatchOptions",
					"getMatchOptions"
					
	};

	private static int choice;

	private MatchQuery query;
	private com.eltelor.matchpack.test.MenuTest optionMenu;

    private Map siloIds;
    private Map siloNames;
    
    private MatchOptions option;
    private SearchSpec spec;

	public String[] getDisplayItems() {
		return mainItems;
	}
	
	public String[] getTestItems() {
		return testMainItems;
	}

	public MatchMenuTest() {
	}
	
	public MatchMenuTest(ServerConnection serverConnection) {
		option = new MatchOptions();
		query = MatchQuery.createInstance(serverConnection);
		siloIds = query.getIdMap(); 
        siloNames = query.getNameMap();
		// Order matters here: option must exist before init because buildOption writes into it,
		// and the silo maps must be loaded before init hands them to OptionMenuTest.
		init();
	}
	
  	protected void init() {
    	optionMenu = new OptionMenuTest(siloIds, siloNames);
    	buildOption(((OptionMenuTest)optionMenu).getSearchSpec());
  	}

  	private void buildOption(SearchSpec spec) {
    	option.setBestMatchOnly(spec.getBestMatchOnly());
    	option.setLimit(spec.getLimit());
    	// Maps the spec's match text to a type: "complete" gives COMPLETE_MATCH, "under" gives
    	// UNDERMATCH, and any other value, including null, gives PARTIAL_UNDERMATCH; calling
    	// equals on the literal keeps a null match text from throwing.
    	if("complete".equals(spec.getMatch())){
     		option.setMatchType(MatchType.COMPLETE_MATCH);
    	}else if("under".equals(spec.getMatch())){
      		option.setMatchType(MatchType.UNDERMATCH);
    	}else {
      		option.setMatchType(MatchType.PARTIAL_UNDERMATCH);
    	}
    	option.setShortestMatch(spec.getCloseResult());
    	option.setSilo(spec.getSilo());
    	option.setSpellCorrection(spec.getSpellCorrection());
  	}

	public void getAllSilos() throws Exception {
		Silo[] silos = query.getAllSilos();
    	for (int i=0; i<silos.length; i++) System.out.println(silos[i].getName());
  	}

	public void findConceptsWithSiloMatching() throws Exception {

		String pattern = this.getInput("enter pattern");
		option.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		OntylogConcept[] concepts = query.findConceptsWithSiloMatching(pattern, option);
		for(int i=0; i<concepts.length; i++){			
			DTSConceptMenuTest.printConcept(concepts[i]);
		}
	}
	
	public void siloSearch() throws Exception {
		String pattern = this.getInput("enter pattern");

    	// Asks for all attributes, while the silo concept search asks for none; because option is
    	// shared, each action sets its own descriptor on every call.
    	option.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);

		Match[] matchs = query.searchSilo(pattern, option);
		for(int i=0;i<matchs.length;++i){
			MatchHandler.printMatch(matchs[i]);
		}
	}
	
	public void setMatchOptions(){
		optionMenu.askChoice();
		buildOption(((OptionMenuTest)optionMenu).getSearchSpec());
	}
	
	public void getMatchOptions(){
		((OptionMenuTest)optionMenu).getMatchOptions();
	}
}
