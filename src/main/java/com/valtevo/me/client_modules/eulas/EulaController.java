/*
 * Supplies the end-user license text for the current build's branding. getEula checks
 * DefaultOptions.BRANDING: three brandings get the single English text whatever language key is
 * passed. Any other branding gets a short message built around DefaultOptions.BRAND_NAME.
 */
package com.valtevo.me.client_modules.eulas;

import com.valtevo.me.client_modules.shared.DefaultOptions;

public class EulaController {
	
	/**
	 * The license text is one static string concatenated when the class loads. Paragraphs are
	 * separated by blank lines, and each heading ends with a single newline. Unicode escapes
	 * supply the typographic apostrophes and quotes.
	 */
	private static String ValtevoUS = "End-User License Agreement for Velora\n\n"+
			"This End-User License Agreement (\"EULA\") is an agreement between you (either an individual person or a single legal entity, who will be referred to in this EULA as (\"You\") and Velora GmbH, Musterstr. 1, 12345 Musterstadt, Germany as (\"Velora GmbH\"). The service, including any associated software products, media, printed materials and electronic documentation will be referred to as (\"Velora\").Velora also includes any software updates, add-on components, stencils, templates, shapes, services and/or supplements that Velora GmbH may provide to You or make available to You, or that You obtain from the use of features or functionality of Velora, after the date you obtain your initial copy of Velora to the extent that such items are not accompanied by a separate license agreement or terms of use. By installing, copying, downloading, accessing or otherwise using Velora, you agree to be bound by the terms of this EULA.\n\n"+
			"1. USE OF VELORA\n"+
			"For an individual end user, Velora is made available to and may be used by you only for your personal, non-commercial use according to this EULA. For a business entity user, Velora may be used by you and your employees for internal use according to this EULA (individual end users and business end users are collectively referred to as \"You\" herein).\n"+
			"You must represent and warrant that (i) you are not located in a country that is subject to a U.S. Government embargo, or that has been designated by the U.S. Government as a \"terrorist supporting\" country; and (ii) You are not listed on any U.S. Government list of prohibited or restricted parties.\n\n"+
			"2. GRANT OF LICENSE\n"+
			"a) Individual end user. Velora is protected by intellectual property laws and treaties. Velora is licensed, not sold. You may install and use one copy of Velora on a mobile device. All rights not expressly granted are reserved by Velora GmbH. Velora is provided to you by Velora GmbH at no charge save for any chargeable enhancements made available by Velora GmbH. Velora GmbH reserves the right on reasonable notice to you to introduce a fee for the use of Velora. You acknowledge that Velora is provided free of charge to you and, accordingly, Velora GmbH reserves the right from time to time to modify or discontinue, temporarily or permanently, Velora or your use of Velora with or without notice to you. You agree that in no event will Velora GmbH be liable to you or any third party in respect of any losses, costs or damages incurred or suffered as a result of any modification or discontinuance of Velora.\n"+
			"b) Third Parties. Content and especially data for map content in Velora is provided under license from Velora\u2019s licensors, and is subject to intellectual property rights owned by or licensed by the licensors. You agree that you will not engage in, and may be held liable for any unauthorized copying or disclosure of this material. Your use of the map content data is subject to additional restrictions located in this Legal Notices page http://www.velora.example/Legal/Notices.\n\n"+
			"3. DESCRIPTION OF OTHER RIGHTS AND LIMITATIONS\n"+
			"Internet Access and Traffic Charges.\n"+
			"You will not be able to exercise your full rights to Velora unless you have Internet access through a GPRS-, 3G-, or WiFi-connected mobile device. Velora will only be supported for the mobile phones listed on http://www.velora.example/. All traffic charges or access charges occurred due to the use of Velora are subject to your normal terms with your mobile network operator.\n\n" +

			"Copy Protection.\n"+
			"Velora may include copy protection technology to prevent unauthorized copying of Velora or via Velora provided content. It is illegal to make unauthorized copies of Velora or via Velora provided content or to circumvent any copy protection technology included in Velora.\n\n"+
			
			"User Restrictions.\n"+
			"You agree not to use Velora for fleet management or in other connection with or in conjunction with a system in a vehicle that offers real-time route guidance or turn-by-turn maneuvers, that is if you do not have a signed agreement with Velora GmbH which states differently. You agree not to use Velora for any bulk printing or downloading of imagery, data or other content.\n\n" +
			
			"Content.\n"+
			"Velora may enable access to or include content from Velora GmbH\u2019s and third party services and web sites (collectively and individually, \"Services\"). Use of the Services may require Internet access and that You accept additional terms of service.\n"+
			"You understand that by using any of the Services, You may encounter content that may be deemed offensive, indecent, or objectionable, which content may or may not be identified as having explicit language, and that the results of any search or entering of a particular URL may automatically and unintentionally generate links or references to objectionable material. Nevertheless, You agree to use the Services at Your sole risk and Velora GmbH shall not have any liability to You for content that may be found to be offensive, indecent, or objectionable.\n"+
			"Certain Services may display, include or make available content, data, information, applications or materials from third parties (\u201cThird Party Materials\u201d) or provide links to certain third party web sites. By using the Services, You acknowledge and agree that Velora GmbH is not responsible for examining or evaluating the content, accuracy, completeness, timeliness, validity, copyright compliance, legality, decency, quality or any other aspect of such Third Party Materials or web sites. Velora GmbH does not warrant or endorse and does not assume and will not have any liability or responsibility to You or any other person for any third-party Services, Third Party Materials or web sites, or for any other materials, products, or services of third parties. Third Party Materials and links to other web sites are provided solely as a convenience to You. Financial information displayed by any Services is for general informational purposes only and is not intended to be relied upon as investment advice. Before executing any securities transaction based upon information obtained through the Services, You should consult with a financial professional. Location data provided by any Services is for basic navigational purposes only and is not intended to be relied upon in situations where precise location information is needed or where erroneous, inaccurate or incomplete location data may lead to death, personal injury, property or environmental damage. Neither Velora GmbH, nor any of its content providers, guarantees the availability, accuracy, completeness, reliability, or timeliness of stock information or location data displayed by any Services.\n"+
			"You agree that any Services contain proprietary content, information and material that is protected by applicable intellectual property and other laws, including but not limited to copyright, and that You will not use such proprietary content, information or materials in any way whatsoever except for permitted use of the Services. No portion of the Services may be reproduced in any form or by any means. You agree not to modify, rent, lease, loan, sell, distribute, or create derivative works based on the Services, in any manner, and You shall not exploit the Services in any unauthorized way whatsoever, including but not limited to, by trespass or burdening network capacity. You further agree not to use the Services in any manner to harass, abuse, stalk, threaten, defame or otherwise infringe or violate the rights of any other party, and that Velora GmbH is not in any way responsible for any such use by You, nor for any harassing, threatening, defamatory, offensive or illegal messages or transmissions that You may receive as a result of using any of the Services.\n"+
			"In addition, third party Services and Third Party Materials that may be accessed from, displayed on or linked to from the mobile device are not available in all languages or in all countries. Velora GmbH makes no representation that such Services and Materials are appropriate or available for use in any particular location. To the extent You choose to access such Services or Materials, You do so at Your own initiative and are responsible for compliance with any applicable laws, including but not limited to applicable local laws. Velora GmbH, and its licensors, reserve the right to change, suspend, remove, or disable access to any Services at any time without notice. In no event will Velora GmbH be liable for the removal of or disabling of access to any such Services. Velora GmbH may also impose limits on the use of or access to certain Services, in any case and without notice or liability.\n\n" +

			"Limitations on Reverse Engineering Decompilation and Disassembly.\n"+
			"You may not reverse engineer, decompile, or disassemble Velora, except and only to the extent that such activity is expressly permitted by mandatory law or in written agreement with Velora GmbH.\n\n"+
			"Separation of Component Parts.\n"+
			"Velora is licensed as a single product. Its component parts may not be separated for use on more than one mobile phone unless permitted by Velora GmbH.\n\n"+
			"Trademarks.\n"+
			"This EULA does not grant you any rights in connection with any trademarks or service marks of Velora GmbH.\n"+
			"No rental, leasing or commercial hosting.\n"+
			"You may not rent, lease, lend or provide commercial services to third parties using Velora.\n\n"+
			"Termination.\n"+
			"VELORA GMBH MAY TERMINATE THIS EULA WITHOUT REASON AND AT ANY TIME GIVING 1 MONTH NOTICE. SUCH NOTICE MAY BE GIVEN BY PUBLICATION ON HTTP://WWW.VELORA.EXAMPLE/. Without prejudice to any other rights, Velora GmbH may terminate this EULA immediately if you fail to comply with the terms and conditions of this EULA. In such event, you must destroy all copies of Velora and all of its component parts.\n\n" +
			"Privacy Policy\n"+
			"Velora GmbH will collect and use personal data in accordance with our privacy policy which you will find at http://www.velora.example/.\n\n" +
			"4. YOUR PASSWORDS AND ACCOUNT SECURITY\n"+
			"You agree and understand that you are responsible for maintaining the confidentiality of passwords associated with any account you use to access Velora. Accordingly, you agree that you will be solely responsible to Velora GmbH for all activities that occur under your account.\n\n" +

			"5. INTELLECTUAL PROPERTY RIGHTS\n"+
			"All title and intellectual property rights in and to Velora are owned by Velora GmbH or its suppliers. All title and intellectual property rights in and to the content that is not contained in Velora but may be accessed through use of Velora and its content, is the property of the respective content owners and may be protected by applicable copyright or other intellectual property laws and treaties. This EULA grants you no rights to use such content.\n\n" +

			"6. APPLICABLE LAW\n"+
			"Unless local mandatory laws apply, this EULA is governed by the laws of Germany. Any dispute, controversy or claim arising out of or in connection with this agreement, or the breach, termination or invalidity thereof shall be submitted to the District Court of Munich.\n\n"+
			"7. DISCLAIMER OF WARRANTIES\n"+
			"YOU EXPRESSLY ACKNOWLEDGE AND AGREE THAT USE OF VELORA IS AT YOUR OWN RISK AND THAT VELORA IS PROVIDED \"AS IS\" WITHOUT ANY WARRANTIES OR CONDITIONS WHATSOEVER. VELORA GMBH DOES NOT WARRANT THAT THE FUNCTIONS OF THE SOFTWARE WILL MEET YOUR REQUIREMENTS OR THAT THE OPERATION OF VELORA WILL BE UNINTERRUPTED OR ERROR FREE. YOU ASSUME RESPONSIBILITY FOR SELECTING VELORA TO ACHIEVE YOUR INTENDED RESULTS, AND FOR THE USE AND THE RESULTS OBTAINED FROM VELORA. VELORA GMBH DISCLAIMS ALL WARRANTIES, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO WARRANTIES RELATED TO: NON-INFRINGEMENT, LACK OF VIRUSES, ACCURACY OR COMPLETENESS OF RESPONSES OR RESULTS, IMPLIED WARRANTIES OF MERCHANT-ABILITY AND FITNESS FOR A PARTICULAR PURPOSE.\n\n"+
			"8. EXCLUSION OF INCIDENTAL, CONSEQUENTIAL AND CERTAIN OTHER DAMAGES\n"+
			"TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, IN NO EVENT SHALL VELORA GMBH BE LIABLE FOR ANY SPECIAL, INCIDENTAL, INDIRECT, OR CONSEQUENTIAL DAMAGES WHATSOEVER ARISING OUT OF OR IN ANY WAY RELATED TO THE USE OF OR INABILITY TO USE VELORA. VELORA GMBH ALSO DISCLAIMS ALL LIABILITY FOR ACTS OR MATERIAL PRESENTED BY CONTENT PARTNERS, ADVERTISERS, AD-SERVING PARTNERS OR OTHERS (INCLUDING UNAUTHORIZED USERS).\n\n"+
			"9. LIMITATION OF LIABILITY\n"+
			"REGARDLESS OF THE FORM OF ACTION, VELORA GMBH AGGREGATE LIABILITY ARISING OUT OF OR RELATED TO THIS AGREEMENT SHALL NOT EXCEED THE TOTAL AMOUNT PAYABLE BY YOU UNDER THIS AGREEMENT. THE FOREGOING LIMITATIONS, EXCLUSIONS AND DISCLAIMERS SHALL APPLY TO THE MAXIMUM EXTENT ALLOWED BY APPLICABLE LAW.\n\n"+
			"10. REGISTRATION AND TERMINATION OF SERVICE\n"+
			"To subscribe to our service, please follow the instructions on our website http://www.velora.example/ or on Velora on your mobile phone. To terminate the service, please remove Velora from your mobile phone and send an email to privacy@velora.example to delete your personal data.\n\n" +
			
			"11. SUPPORT\n"+
			"For support and help go to: http://www.velora.example/\n\n" +
			
			"12. ENTIRE AGREEMENT\n"+
			"This EULA (including any amendment to this EULA which is included with Velora) is the entire agreement between you and Velora GmbH relating to Velora. This EULA supersedes all prior communications, proposals and representations with respect Velora or any other subject matter covered by this EULA. To the extent the terms of any Velora GmbH policies or programs for support services conflict with the terms of this EULA, the terms of this EULA shall control.\n\n"+
			"13. CHANGES TO THE TERMS\n"+
			"Velora GmbH holds the right to make changes in the End-User License Agreement (EULA). If changes have been performed a new version of the EULA will be published and available for you at http://www.velora.example/Legal/Terms-of-Use. You understand and agree that usage of Velora, after the publishing of a new version, will be regarded as an acceptance of the new EULA.\n\n" +
			
			"If you have any questions, contact Velora GmbH via email at support@velora.example or send a letter to:\n\n" +
			"EULA\n"+
			"c/o Velora GmbH\n"+
			"Musterstr. 1\n"+
			"12345 Musterstadt\n"+
			"Germany";

	

	/**
	 * The result depends only on the branding constant. The language key does not change the text
	 * that is returned.
	 */
	public static String getEula(short languageKey){
		if (DefaultOptions.BRANDING.equals("valtevo") 
				|| DefaultOptions.BRANDING.equals("tma") 
				|| DefaultOptions.BRANDING.equals("valtevo_h")){
			// Case 0 and the default branch return the same text, so any short value, including
			// negatives, yields the English license.
			switch(languageKey){
				case 0:
					return ValtevoUS;
				default: return ValtevoUS;
			}
		}
		else {
			if (DefaultOptions.BRANDING.equals("yiyi") 
					|| DefaultOptions.BRANDING.equals("yyss")){ 
				//add yiyi translations
			}
			else if (DefaultOptions.BRANDING.equals("nachtagenten")){
				//add the nachtagenten eulas
			}
			// Every branding not matched by the first check reaches this message, including the
			// ones tested just above.
			return "Sorry, there was no EULA found for "+DefaultOptions.BRAND_NAME+"! Please refer to the site" +
					"where you got this program for the current End User Licence Agreement!";
		}
		
	}
	
}
