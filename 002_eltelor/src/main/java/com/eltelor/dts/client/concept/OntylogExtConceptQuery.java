package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.events.ConceptAttributeChange;
import com.eltelor.dts.client.events.ConceptEvent;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
*  Provides methods for modifying the definition (primitive value,
*  defining concepts, defining roles and role groups) of a Concept
*  in a Ontylog terminology.
* <p>The changes are sent to the server and also applied to the
* <em>fetched</em> details of the <code>OntylogConcept</code>
* passed as an argument.
* </p>
* <br>Static methods are provided to create an instance of this class.
*
* @see         OntylogConcept
*/
public abstract class OntylogExtConceptQuery extends BaseLocalConceptQuery
{

	// constructor
	OntylogExtConceptQuery(ServerConnection sc, boolean isValidating)
	{
      	// The validating flag is handed to the base class, which applies it to the update, add and
      	// delete transactions.
      	super(sc, isValidating);
	}

	/**
	* This static method creates an instance
	* of <code>OntylogExtConceptQuery</code>.
	* @param sc The connection to a DTS Ontylog server.
	* @return OntylogExtConceptQuery.
	* @see OntylogConcept
	*/
	public static OntylogExtConceptQuery createInstance(ServerConnection sc)
	throws IllegalArgumentException
	{
		OntylogExtConceptQuery newQuery = null;

		// A null connection is rejected before anything is constructed, so a caller never receives
		// a half-built query.
		if (sc==null)
		{
			throw
			new IllegalArgumentException
			(
			 "OntylogExtConceptQuery.createInstance() called with null argument");
		}

		// The one-argument constructor of the implementation turns validation on, so this factory
		// always returns a validating query.
		newQuery = new OntylogExtConceptQueryImpl(sc);
		// Both factories set the same version tag. Keep the two in step.
		newQuery.setVersion("DTS:017");

		return newQuery;
	}

	 /**
	  * This static method creates an instance
	  * of <code>OntylogExtConceptQuery</code> and determines
	  * whether data validations should be performed.
	  * @param sc The connection to a DTS Ontylog server.
	  * @param isValidating determines if validations should be performed for update/add/delete
	  * transactions.
	  * @return OntylogExtConceptQuery.
	  * @see OntylogConcept
	  */
	public static OntylogExtConceptQuery createInstance
	(ServerConnection sc, boolean isValidating) throws IllegalArgumentException
	{
		OntylogExtConceptQuery newQuery = null;

		// This is the same null guard as the one-argument factory. Here the caller decides whether
		// validations run.
		if (sc==null)
		{
			throw
			new IllegalArgumentException
			(
			 "OntylogExtConceptQuery.createInstance() called with null argument");
		}

		newQuery = new OntylogExtConceptQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:017");

		return newQuery;
	}


	/**
	 * Update the 'primitive' value, indicating whether a
	 * concept is primitive or fully defined.
	 * If the concept is defined by value restrictions (roles),
	 * then concept is fully defined
	 * and <code>primitive</code> should be set to 'false'.
	 * <br>
	 * This method will update the specified concept in the
	 * server repository and reset the <em>fetched</em>
	 * primitive value of the OntylogConept passed as an argument.
	 * <p>
	 * <b>Note</b> - This method is for OntylogConcepts only.
	 * @param concept - OntylogConcept for which primitive value is to be updated
	 * @param primitive - new primitive value for concept.
	 * @throws DTSException - if DTS encountered an error.
	 * @return <b>true</b> if <b>OntylogConcept</b> primitive value was updated,
	 * <b>false</b> otherwise.
	 */
	public boolean updatePrimitive(OntylogConcept concept, boolean primitive)
	throws DTSException
	{
		// validate user input
		if (concept == null)
		{
			throw new IllegalArgumentException
			("Method called with null OntylogConcept argument");
		}

		// The old value is read before the request is sent, so the event can carry both the old
		// and the new primitive value.
		boolean oldPrimitive = concept.getFetchedPrimitive();

		DTSRequest request = new DTSRequest();
		request.setRequestType("updatePrimitive");
		request.setParameter("conceptId", new Integer
		(concept.getId()));
		request.setParameter("namespaceId", new Integer
		(concept.getNamespaceId()));
		request.setParameter("primitive", new Boolean
		(primitive));

		// execute the action and build response
		DTSResponse response = getResponse(request);
		// The server answers with a Boolean. Any other value type fails here with a
		// ClassCastException.
		Boolean status = (Boolean)response.getValue();

		// The fetched value on the local concept changes only after the server reports success. On
		// false, the concept and its listeners are left untouched.
		if (status.booleanValue())
		{

			// set primitive on specified OntylogConcept object
			concept.setFetchedPrimitive(primitive);

			// create and fire conceptAction event
			ConceptAttributeChange attributeChange = new
			ConceptAttributeChange(Boolean.valueOf(oldPrimitive),
			Boolean.valueOf(primitive));
			// Every change event fired by this class uses the type DATA_MODIFIED. Only the attribute
			// change it carries differs.
			fireConceptAction(new ConceptEvent(this, concept,
			ConceptEvent.DATA_MODIFIED, attributeChange));
		}

		return status.booleanValue();
	}

	  /**
	   * Assigns a new defining (i.e. "has kind") concept to
	   * the specified <code>OntylogConcept</code>.
	   *
	   * This method will update the specified concept in the
	   * DTS defined repository and reset the <em>fetched</em>
	   * defining concepts of the <code>OntylogConcept</code> passed as
	   * an argument.
	   *
	   * @param concept - OntylogConcept
	   * @param definingConcept - defining concept or 'has kind' concept
	   * @throws DTSException if DTS encounters an error.
	   * @throws DTSValidationException if the concept would be its own
	   * defining concept.
	   * @return <b> true</b> if <b>OntylogConcept</b> was updated,
	   * <b>false</b> otherwise (also if the concept already contains the
	   * defining concept or the defining concept has no kind).
	   * @see deleteDefiningConcept(OntylogConcept,OntylogConcept)
	   */
	  public boolean addDefiningConcept(OntylogConcept concept,OntylogConcept
	  definingConcept)
	  throws DTSException, DTSValidationException
	  {

		  // validate user input
		  if (concept == null){
			  throw new IllegalArgumentException
			  ("Method called with null OntylogConcept (concept) argument");
		  }
		  if (definingConcept == null){
			  throw new IllegalArgumentException
			  ("Method called with null OntylogConcept (definingConcept) argument");
		  }
		  // A concept that already lists this defining concept returns false and never reaches the
		  // server. Because this test comes first, an existing self-reference also yields false,
		  // not the exception below.
		  if(concept.containsDefiningConcept(definingConcept)){
			  return false;
		  }
	  
		// A defining concept without a fetched kind is refused quietly with false.
		// updateDefiningConcept throws DTSValidationException for the same case.
		if(definingConcept.getFetchedKind() == null){
		    return false;
        }

	      // concept and definingConcept same concept in same namespace -> failure
	      if (
		  (concept.getId() == definingConcept.getId()) &&
		  (concept.getNamespaceId() == definingConcept.getNamespaceId())
	      ){
		  // Identity needs both the id and the namespace to match. The same id in another
		  // namespace is a different concept and is allowed.
		  throw new DTSValidationException(
		  "The concept cannot be its defining concept. Please choose a different concept.");
	      }		  
		  
		  DTSRequest request = new DTSRequest();
		  request.setRequestType("addDefiningConcept");
		  request.setParameter("conceptId", new Integer
		  (concept.getId()));
		  request.setParameter("namespaceId", new Integer
		  (concept.getNamespaceId()));
		  request.setParameter("definingConceptId", new Integer
		  (definingConcept.getId()));
		  request.setParameter("definingNamespaceId", new Integer
		  (definingConcept.getNamespaceId()));

		  // execute the action and build response
		  DTSResponse response = getResponse(request);

		  Boolean status = (Boolean)response.getValue();

		  // The local defining-concept list is changed only when the server confirms the update.
		  if (status.booleanValue())
		  {

			  // add the definingConcept to specified OntylogConcept object
			  concept.addDefiningConcept(definingConcept);

			  // create and fire conceptAction event
			  ConceptAttributeChange attributeChange = new
			  ConceptAttributeChange(null, definingConcept);
			  // The event has a null old value and the added concept as its new value, which marks
			  // it as an addition.
			  fireConceptAction(new ConceptEvent(this, concept,
			  ConceptEvent.DATA_MODIFIED, attributeChange));
		  }

		  return status.booleanValue();
	  }
	  /**
	   * Delete a defining concept or 'has kind' concept for a
	   * OntylogConcept.<p>
	   *
	   * This method will update the specified concept in the
	   * DTS defined repository and reset the <em>fetched</em>
	   * defining concept list of the <code>OntylogConcept</code> passed as
	   * an argument.
	   *
	   * @param concept - OntylogConcept
	   * @param definingConcept - defining concept or 'has kind' concept
	   * @throws DTSException if DTS encounters an error.
	   * @throws DTSValidationException if the
	   * concept does not already contain the defining concept specified here.
	   * @return <b>true</b> if <b>OntylogConcept</b> was updated,
	   * <b>false</b> otherwise.
	   * @see addDefiningConcept(OntylogConcept,OntylogConcept)
	   */
	  public boolean deleteDefiningConcept(OntylogConcept concept, OntylogConcept
	  definingConcept)
	  throws DTSException, DTSValidationException
	  {

		  // validate user input
		  if (concept == null){
			  throw new IllegalArgumentException
			  ("Method called with null OntylogConcept (concept) argument");
		  }
		  if (definingConcept == null){
			  throw new IllegalArgumentException
			  ("Method called with null OntylogConcept (definingConcept) argument");
		  }
		  // Deleting a concept that is not listed throws, whereas adding one that is already
		  // listed returns false.
		  if(!concept.containsDefiningConcept(definingConcept)){
			  throw new DTSValidationException
			  ("Can't delete specified defining concept because concept does not contain it.");
		  }
		  DTSRequest request = new DTSRequest();
		  request.setRequestType("deleteDefiningConcept");
		  request.setParameter("conceptId", new Integer
		  (concept.getId()));
		  request.setParameter("namespaceId", new Integer
		  (concept.getNamespaceId()));
		  request.setParameter("definingConceptId", new Integer
		  (definingConcept.getId()));
		  request.setParameter("definingNamespaceId", new Integer
		  (definingConcept.getNamespaceId()));

		  // execute the action and build response
		  DTSResponse response = getResponse(request);
		  Boolean status = (Boolean)response.getValue();

		  if (status.booleanValue())
		  {

			  // remove the definingConcept from specified OntylogConcept object
			  concept.deleteDefiningConcept(definingConcept);

			  // create and fire conceptAction event
			  ConceptAttributeChange attributeChange = new
			  ConceptAttributeChange(definingConcept,null);

			  // The event has the removed concept as its old value and null as its new value,
			  // which marks it as a removal.
			  fireConceptAction(new ConceptEvent(this, concept,
			  ConceptEvent.DATA_MODIFIED, attributeChange));
		  }

		  return status.booleanValue();
	  }
	/**
	 * Update a defining concept (i.e. "has kind") of a
	 *  concept in the DTS Defined repository for a specified OntylogConcept object.
	 * <p>
	 * This method will update the specified concept in the DTS Defined 
	 * repository and replace the old defining concept with the new one in the <em>fetched</em>
	 * defining concepts of the <code>OntylogConcept</code> passed as an argument.
	 * @param concept
	 * @param deleteDefiningConcept - current defining concept. Now being updated.
	 * @param addDefiningConcept - new defining concept
	 * @throws DTSException - if DTS encounters an error.
	 * @throws DTSValidationException - if the new defining concept has no kind,
	 * the concept does not contain the defining concept specified in
	 * <i>deleteDefiningConcept</i>, or the concept would be its own defining concept.
	 * @return <b>true</b> if <b>OntylogConcept</b> was updated,
	 * <b>false</b> otherwise.
	 * @see addDefiningRole(OntylogConcept,DTSRole)
	 * @see deleteDefiningRole(OntylogConcept,DTSRole)
	 * @see addDefiningConcept(OntylogConcept,OntylogConcept)
	 */
	public boolean updateDefiningConcept(OntylogConcept concept, OntylogConcept
	deleteDefiningConcept, OntylogConcept addDefiningConcept)
	throws DTSException, DTSValidationException
	{

		// validate user input
		if (concept == null){
			throw new IllegalArgumentException
			("Method called with null OntylogConcept (concept) argument");
		}
		if (deleteDefiningConcept == null){
			throw new IllegalArgumentException
			("Method called with null OntylogConcept (deleteDefiningConcept) argument");
		}
		if (addDefiningConcept == null){
			throw new IllegalArgumentException
			("Method called with null OntylogConcept (addDefiningConcept) argument");
		}
		// The checks run in this order: an already-present new concept returns false, then a
		// missing kind throws, then an absent old concept throws, then a self-reference throws.
		// The request is sent only after all four pass.
		if(concept.containsDefiningConcept(addDefiningConcept)){
			return false;
		}
    
    if(addDefiningConcept.getFetchedKind() == null){
        throw new DTSValidationException("Can't add a defining concept which has no "+
                    "Kind.");
    }
        
		if(!concept.containsDefiningConcept(deleteDefiningConcept)){
			throw new DTSValidationException("Can't delete specified defining concept "+
			"because concept does not contain it.");
		}
        
      // attempt to set concept as its own defining concept => not allowed
      if (
	      // concept and addDefiningConcept same concept in same namespace -> failure
	      (concept.getId() == addDefiningConcept.getId()) &&
	      (concept.getNamespaceId() == addDefiningConcept.getNamespaceId())
      ){
          // Only the added concept is tested against the concept itself. The concept being
          // replaced is not tested.
          throw new DTSValidationException(
          "The concept cannot be its defining concept. Please choose a different concept.");
      }
      
		DTSRequest request = new DTSRequest();
		request.setRequestType("updateDefiningConcept");
		request.setParameter("conceptId", new Integer
		(concept.getId()));
		request.setParameter("namespaceId", new Integer
		(concept.getNamespaceId()));
		// The old and new defining concepts are each sent as an id and namespace pair, so the
		// server can replace one with the other in one request.
		request.setParameter("deleteDefiningConceptId", new Integer
		(deleteDefiningConcept.getId()));
		request.setParameter("deleteDefiningNamespaceId", new Integer
		(deleteDefiningConcept.getNamespaceId()));
		request.setParameter("addDefiningConceptId", new Integer
		(addDefiningConcept.getId()));
		request.setParameter("addDefiningNamespaceId", new Integer
		(addDefiningConcept.getNamespaceId()));

		// execute the action and build response
		DTSResponse response = getResponse(request);
		Boolean status = (Boolean)response.getValue();

		if (status.booleanValue())
		{

			// replace the old defining concept with the new one on specified OntylogConcept object
			concept.deleteDefiningConcept(deleteDefiningConcept);
			concept.addDefiningConcept(addDefiningConcept);

			// create and fire conceptAction event
			ConceptAttributeChange attributeChange = new
			ConceptAttributeChange(deleteDefiningConcept, addDefiningConcept);
			fireConceptAction(new ConceptEvent(this, concept,
			ConceptEvent.DATA_MODIFIED, attributeChange));
		}

		return status.booleanValue();
	}
	/**
	 * Assigns a new defining role <code>role</code> for a specified concept in
	 * the DTS Defined repository, and for the <code>OntylogConcept</code> passed as an argument.
	 * <br>
	 * This method will update the specified concept in the
	 * DTS defined repository. It will also reset the <em>fetched</em>
	 * defining role list of the <code>OntylogConcept</code> passed
	 * as an argument.
	 * @param concept - OntylogConcept
	 * @param role - new defining role
	 * @throws DTSException - if DTS encounters any errors.
	 * @throws DTSValidationException - if the role's value concept is
	 * the concept itself.
	 * @return <b>true</b> if <b>OntylogConcept</b> was updated,
	 * <b>false</b> otherwise (also if the concept already contains the role).
	 * @see deleteDefiningRole(OntylogConcept,DTSRole)
	 * @see addDefiningConcept(OntylogConcept,OntylogConcept)
	 * @see updateDefiningConcept(OntylogConcept,OntylogConcept,OntylogConcept)
	 */
	public boolean addDefiningRole(OntylogConcept concept, DTSRole role)
	throws DTSException, DTSValidationException
	{

		// validate user input
		if (concept == null)
		{
			throw new IllegalArgumentException
			("Method called with null OntylogConcept (concept) argument");
		}
		if (role == null)
		{
			throw new IllegalArgumentException
			("Method called with null DTSRole argument");
		}
		// This duplicate test uses containsRole, while deleteDefiningRole tests with
		// containsDefiningRole.
		if(concept.containsRole(role)){
			return false;
		}
    
      // attempt to use concept as its own concept value restriction => not allowed
      if (
	      // concept and role value concept same concept in same namespace -> failure
	      (concept.getId() == role.getValueConcept().getId()) &&
	      (concept.getNamespaceId() == role.getValueConcept().getNamespaceId())
      ){
          throw new DTSValidationException(
          "The concept cannot have itself as the role value concept. Please choose a different concept.");
      }

		DTSRequest request = new DTSRequest();
		request.setRequestType("addDefiningRole");
		request.setParameter("conceptId", new Integer
		(concept.getId()));
		request.setParameter("namespaceId", new Integer
		(concept.getNamespaceId()));
		// A role goes to the server as its role type id and namespace, its value concept id and
		// namespace, its modifier id and its group number. The modifier is sent by id only.
		request.setParameter("roleId", new Integer
		(role.getRoleType().getId()));
		request.setParameter("roleNamespaceId", new Integer
		(role.getRoleType().getNamespaceId()));
		request.setParameter("valueConceptId", new Integer
		(role.getValueConcept().getId()));
		request.setParameter("valueConceptNamespaceId", new Integer
		(role.getValueConcept().getNamespaceId()));
		request.setParameter("modifierId", new Integer
		(role.getRoleModifier().getId()));
		// A group number of 0 means the role belongs to no role group.
		request.setParameter("roleGroup", new Integer
		(role.getGroupNum()));

		// execute the action and build response
		DTSResponse response = getResponse(request);
		Boolean status = (Boolean)response.getValue();

		if (status.booleanValue())
		{

			// add the role to specified OntylogConcept object
			concept.addRole(role);

			// create and fire conceptAction event
			ConceptAttributeChange attributeChange = new
			ConceptAttributeChange(null, role);

			fireConceptAction(new ConceptEvent(this, concept,
			ConceptEvent.DATA_MODIFIED, attributeChange));
		}

		return status.booleanValue();
	}

	/**
	 * Deletes a defining or grouping role from a specified
	 * <code>OntylogConcept</code> and in the DTS Defined
	 * repository.
	 * <br>
	 * This method will update the specified concept in the
	 * DTS defined repository. It will also reset the <em>fetched</em>
	 * defining role list of the <code>OntylogConcept</code> passed as
	 * an argument.
	 * @param concept - OntylogConcept
	 * @param role - defining role for deletion
	 * @throws DTSException - if DTS encounters an error.
	 * @throws DTSValidationException - if the
	 * concept does not already contain the role specified for deletion.
	 * @return <b>true</b> if <b>OntylogConcept</b> was updated,
	 * <b>false</b> otherwise.
	 * @see addDefiningRole(OntylogConcept,DTSRole)
	 * @see updateDefiningRole(OntylogConcept,DTSRole,DTSRole)
	 * @see deleteDefiningConcept(OntylogConcept,OntylogConcept)
	 */
	public boolean deleteDefiningRole(OntylogConcept concept, DTSRole role)
	throws DTSException, DTSValidationException
	{

		// validate user input
		if (concept == null)
		{
			throw new IllegalArgumentException
			("Method called with null OntylogConcept (concept) argument");
		}
		if (role == null)
		{
			throw new IllegalArgumentException
			("Method called with null DTSRole argument");
		}
		// Deleting a role the concept does not hold throws rather than returning false.
		if(! concept.containsDefiningRole(role)){
			throw new DTSValidationException("Can't delete specified defining role "+
			"because concept does not contain it.");
		}
		DTSRequest request = new DTSRequest();
		request.setRequestType("deleteDefiningRole");
		request.setParameter("conceptId", new Integer
		(concept.getId()));
		request.setParameter("namespaceId", new Integer
		(concept.getNamespaceId()));
		request.setParameter("roleId", new Integer
		(role.getRoleType().getId()));
		request.setParameter("roleNamespaceId", new Integer
		(role.getRoleType().getNamespaceId()));
		request.setParameter("valueConceptId", new Integer
		(role.getValueConcept().getId()));
		request.setParameter("valueConceptNamespaceId", new Integer
		(role.getValueConcept().getNamespaceId()));
		request.setParameter("modifierId", new Integer
		(role.getRoleModifier().getId()));
		request.setParameter("roleGroup", new Integer
		(role.getGroupNum()));

		// execute the action and build response
		DTSResponse response = getResponse(request);
		Boolean status = (Boolean)response.getValue();

		if (status.booleanValue())
		{

			// delete the role from specified OntylogConcept object
			concept.deleteRole(role);

			// create and fire conceptAction event
			ConceptAttributeChange attributeChange = new
			ConceptAttributeChange(role,null);
			fireConceptAction(new ConceptEvent(this, concept,
			ConceptEvent.DATA_MODIFIED, attributeChange));
		}

		return status.booleanValue();
	}
	/**
	 * Updates a given role for a specified concept in
	 * the DTS Defined repository, and for the <code>OntylogConcept</code> passed
	 * as an argument. <em>Set</em> (Parameter) <code>deleteRole</code> for
	 * deletion, insert <code>addRole</code>. 
	 * <br>
	 * This method will update the specified concept in the DTS Defined 
	 * repository and replace <code>deleteRole</code> with <code>addRole</code> in the <em>fetched</em> defining role
	 * list in the <code>OntylogConcept</code> passed as an argument.
	 * @param concept - OntylogConcept to be updated
	 * @param deleteRole - old defining role to be deleted
	 * @param addRole - new defining role
	 * @throws DTSException if DTS encounters an error.
	 * @throws DTSValidationException - if the value concept of
	 * <i>addRole</i> is the concept itself.
	 * @return <b>true</b> if <b>OntylogConcept</b> was updated,
	 * <b>false</b> otherwise.
	 * @see addDefiningRole(OntylogConcept,DTSRole)
	 * @see deleteDefiningRole(OntylogConcept,DTSRole)
	 * @see updateDefiningConcept(OntylogConcept,OntylogConcept,OntylogConcept)
	 */
	public boolean updateDefiningRole(OntylogConcept concept, DTSRole
	deleteRole, DTSRole addRole)
	throws DTSException, DTSValidationException
	{

		// validate user input
		if (concept == null)
		{
			throw new IllegalArgumentException
			("Method called with null OntylogConcept (concept) argument");
		}
		if (deleteRole == null)
		{
			throw new IllegalArgumentException
			("Method called with null DTSRole argument");
		}
		if (addRole == null)
		{
			throw new IllegalArgumentException
			("Method called with null DTSRole argument");
		}
		// An addRole that the concept already holds returns false before the self-reference test
		// and before any request.
		if(concept.containsRole(addRole)){
			return false;
		}
		
		if (
			(concept.getId() == addRole.getValueConcept().getId()) &&
			(concept.getNamespaceId() == addRole.getValueConcept().getNamespaceId())
			)
		{
			throw new DTSValidationException
			("The concept cannot have itself as the role value concept. "+
			"Please choose a different concept.");
		}

		DTSRequest request = new DTSRequest();
		request.setRequestType("updateDefiningRole");
		request.setParameter("conceptId", new Integer
		(concept.getId()));
		request.setParameter("namespaceId", new Integer
		(concept.getNamespaceId()));
		// Both roles are sent in full with "delete" and "add" prefixes, so the server can match
		// the old role and insert the new one in one call.
		request.setParameter("deleteRoleId", new Integer
		(deleteRole.getRoleType().getId()));
		request.setParameter("deleteRoleNamespaceId", new Integer
		(deleteRole.getRoleType().getNamespaceId()));
		request.setParameter("deleteValueConceptId", new Integer
		(deleteRole.getValueConcept().getId()));
		request.setParameter("deleteValueConceptNamespaceId", new Integer
		(deleteRole.getValueConcept().getNamespaceId()));
		request.setParameter("deleteModifierId", new Integer
		(deleteRole.getRoleModifier().getId()));
		request.setParameter("deleteRoleGroup", new Integer
		(deleteRole.getGroupNum()));
		request.setParameter("addRoleId", new Integer
		(addRole.getRoleType().getId()));
		request.setParameter("addRoleNamespaceId", new Integer
		(addRole.getRoleType().getNamespaceId()));
		request.setParameter("addValueConceptId", new Integer
		(addRole.getValueConcept().getId()));
		request.setParameter("addValueConceptNamespaceId", new Integer
		(addRole.getValueConcept().getNamespaceId()));
		request.setParameter("addModifierId", new Integer
		(addRole.getRoleModifier().getId()));
		request.setParameter("addRoleGroup", new Integer
		(addRole.getGroupNum()));

		// execute the action and build response
		DTSResponse response = getResponse(request);
		Boolean status = (Boolean)response.getValue();

		if (status.booleanValue())
		{

			// replace the old role with the new role on specified OntylogConcept object
			concept.deleteRole(deleteRole);
			concept.addRole(addRole);

			// create and fire conceptAction event
			ConceptAttributeChange attributeChange = new
			ConceptAttributeChange(deleteRole, addRole);
			fireConceptAction(new ConceptEvent(this, concept,
			ConceptEvent.DATA_MODIFIED, attributeChange));
		}

		return status.booleanValue();
	}
	/**
	 * Collect the roles in <code>roles</code>, create a new
	 * <code>RoleGroup</code>, and make all roles part of it.
	 * <p>
	 * This method returns  the new <code>RoleGroup</code> ID.
	 * All roles must not yet belong to a role group. If <code>roles</code>
	 * length is 0 then -1 is returned.<p>
	 * If the returned RoleGroup ID is positive, it is set as the group
	 * number of all passed roles.
	 *
	 * @param concept
	 * @param roles - array of Roles
	 * @exception DTSException - if DTS encounters an error.
	 * @exception DTSValidationException - if
	 * one or more of the passed roles are already assigned to a rolegroup.
	 * @return int - new RoleGroup ID
	 * @see ungroupRoleGroup(OntylogConcept,int)
	 */
	public int createRoleGroup(OntylogConcept concept, DTSRole[] roles)
	throws DTSException, DTSValidationException
	{
		if (concept == null)
		{
			throw new IllegalArgumentException
			("Method called with null OntylogConcept concept argument.");
		}

		// An empty array returns -1 without contacting the server and without firing an event.
		if (roles.length == 0)
		{
			// 'nop' since nothing was passed
			return -1;
		}

		// Every role is checked before any request is sent. A null role, or a role already in a
		// group, at any index aborts the whole call with nothing changed.
		for (int i = 0; i < roles.length; i++)
		{
			DTSRole role = roles[i];
			if (role == null)
			{
				throw new IllegalArgumentException
				("Method called with null DTSRole role["+i+"] argument.");
			}
			// A non-zero group number means the role is already grouped, and a role may belong to
			// only one group.
			if (role.getGroupNum()!=0)
			{
				throw new DTSValidationException
				("DTSRole role["+i+"] is already in another role group.  "+
				 "Please ensure all roles passed are not already in a group.");
			}
		}

		// Roles are sent as five-number lists that carry no group number, because the server
		// assigns the group.
		ArrayList roleList = createArrayOfRoles(roles);

		DTSRequest request = new DTSRequest();
		request.setRequestType("createRoleGroup");
		request.setParameter("conceptId", new Integer
		(concept.getId()));
		request.setParameter("namespaceId", new Integer
		(concept.getNamespaceId()));
		request.setParameter("roles", roleList);

		// execute the action and build response
		DTSResponse response = getResponse(request);

		// The reply here is an Integer group number, not the Boolean status the other updates
		// return.
		int roleGroupNum = ((Integer)response.getValue()).intValue();

		// assign returned rolegroup number to roles that got added
		// on server to OntylogConcept object
		if (roleGroupNum > 0)
		{
			for (int i = 0; i < roles.length; i++){
				roles[i].setGroupNum(roleGroupNum);
			}
		}

		// create and fire conceptAction event
		ConceptAttributeChange attributeChange = new
		ConceptAttributeChange(0, roleGroupNum);
		fireConceptAction(new ConceptEvent(this, concept,
		ConceptEvent.DATA_MODIFIED, attributeChange));

		// return the role group number
		return roleGroupNum;
	  }

	  /**
	   * Remove the role group specified by <code>roleGroupNum</code> from the
	   * concept on the server.
	   *
	   * If this succeeds, the group numbers of the <em>fetched</em> defining
	   * roles in that group of the <code>OntylogConcept</code> passed as an argument are
	   * set to zero.
	   *
	   * @param roleGroupNum - RoleGroup ID
	   * @param concept - OntylogConcept for which roleGroup is to be uncreated.
	   * @throws DTSException - if DTS encounters an error.
	   * @see createRoleGroup(OntylogConcept,DTSRole[])
	   */
	  public void ungroupRoleGroup(OntylogConcept concept, int roleGroupNum)
	  throws DTSException
	  {

		  // validate user input
		  if (concept == null)
		  {
			  throw new IllegalArgumentException
			  ("Method called with null OntylogConcept concept argument.");
		  }
		  // Group numbers start at 1, because 0 means ungrouped. Zero and negative numbers are
		  // rejected before any request.
		  if (roleGroupNum < 1)
		  {
			  throw new IllegalArgumentException
			  ("Method called with nonpositive role group number.");
		  }

		  DTSRequest request = new DTSRequest();
		  request.setRequestType("ungroupRoleGroup");
		  request.setParameter("conceptId", new Integer
		  (concept.getId()));
		  request.setParameter("namespaceId", new Integer
		  (concept.getNamespaceId()));
		  request.setParameter("roleGroupNum", new Integer
		  (roleGroupNum));

		  // execute the action and build response
		  DTSResponse response = getResponse(request);
		  Boolean status = (Boolean)response.getValue();

		  if (status.booleanValue())
		  {

			  // setGroupNum to 0 on the roles of the ungrouped role group
			  DTSRole[] roles = concept.getFetchedDefiningRoles();
			  for (int i = 0; i < roles.length ; i++)
			  {
				  if (roles[i].getGroupNum() == roleGroupNum)
				  {
					  roles[i].setGroupNum(0);
				  }
			  }

			  // create and fire conceptAction event (the event carries no attribute change)
			  new
			  ConceptAttributeChange
			  (roleGroupNum, 0);
			  // The event fired here carries no attribute change, only the concept and the type
			  // code.
			  fireConceptAction(new ConceptEvent(this, concept,
			  ConceptEvent.DATA_MODIFIED, null));
		  }
	  }

	// helper methods

	/**
	 * Executes an action for DTS and returns its <code>Response</code>
	   * object.
	   * @param request XML request for DTS.
	   * @return Response
	   * @throws DTSException if DTS encounters any errors.
	   */
	  private DTSResponse getResponse(DTSRequest request) throws DTSException{
		  DTSResponse response = null;
		  try{
		 	  // The request is serialized to XML, executed through the base class, and the
		 	  // returned document is parsed into a response.
		 	  Document doc = this.executeQuery(request.toXML());
	    	  response = DTSResponse.getResponse(doc);
    	  } catch (IOException ex){
	      	  // Each of the three failure kinds is wrapped in a DTSException with the cause
	      	  // attached, so callers handle a single checked type.
	      	  throw new DTSException("Error open/close request.",ex);
      	  } catch (TransformerException ex){
	      	  throw new DTSException("Error building request.",ex);
      	  } catch (EltelorException ex){
	      	  throw new DTSException("Error executing XML query.",
		 						  	  ex);
      	  }
		  return response;
	  }

	/**
	  * Converts each role into a list of its role type id, role type
	  * namespace id, value concept id, value concept namespace id and
	  * role modifier id, for sending to the server.
	  */
	  private java.util.ArrayList createArrayOfRoles(DTSRole[] roles)
	  {
		  // The outer list holds one entry per role, in the same order as the array.
		  ArrayList al = new ArrayList(roles.length);
		  for (int i = 0; i < roles.length; i++)
		  {
			  // Each entry holds exactly five numbers in a fixed order: role type id, role type
			  // namespace, value concept id, value concept namespace and modifier id. For example,
			  // role type 12 in namespace 3 with value concept 40 in namespace 3 and modifier 1
			  // gives [12, 3, 40, 3, 1].
			  ArrayList rtList = new ArrayList(5);

			  DTSRoleType rt = roles[i].getRoleType();
			  int rt_id = rt.getId();
			  int rt_namespace_id = rt.getNamespaceId();

			  rtList.add(new Integer (rt_id));
			  rtList.add(new Integer (rt_namespace_id));

			  OntylogConcept con = roles[i].getValueConcept();
			  int con_id = con.getId();
			  int con_namespace_id = con.getNamespaceId();

			  new ArrayList(2);

			  rtList.add(new Integer (con_id));
			  rtList.add(new Integer (con_namespace_id));

			  RoleModifier rm = roles[i].getRoleModifier();
			  int rm_id = rm.getId();

			  rtList.add(new Integer (rm_id));

			  // Reordering the entries would change how the server reads each position.
			  al.add(rtList);
		  }
		  return al;
	  }

}
